package com.jaltania.jcsaler.entity;

import java.io.Serializable;

/**
 * 新药投放
 *
 */
public class NewDrugDelivery implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Every field is a public string, including dates, sort values and status, so anything numeric
	 * or date-based must be parsed first.
	 */
	public String id; // 主键ID
	public String title; // 标题
	public String summary; // 内容摘要
	public String urlMappingId; // 地址映射ID
	public String showURL; // 内容地址
	public String content; // 内容
	public String author; // 作者
	public String source; // 来源
	public String type; // 内容类型
	public String publishDate; // 信息发布日期
	public String siteId; // 站点id
	public String sortValue; // 排序值
	public String imageUrl; // 图片
	public String label; // 标签
	public String infoStatus; // 内容状态
	public String infoSort; // 内容顺序值
	public String createTime; // 内容填写时间
	public String edittime; // 内容修改时间
}
