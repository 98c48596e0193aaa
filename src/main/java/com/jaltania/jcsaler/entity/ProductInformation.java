/*
 * Plain serializable record of one product's listing data: company, product name and path, three
 * price strings and a query count, all held as public strings.
 */
package com.jaltania.jcsaler.entity;

import java.io.Serializable;

public class ProductInformation implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id; // 主键
	public String companyName; // 公司名称
	public String productUrl; // 产品路径
	public String productPrice; // 产品的价格
	public String productName; // 产品名称
	public String supplyPrice;// 供货价
	public String maxRetailPrice;// 最高零售价
	public String searchCount; //查询数量
}
