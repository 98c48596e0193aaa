/*
 * Plain serializable holder for one contact's fields, all kept as strings exactly as set. The
 * type, creator, creation time and delete flag have setters only, so code outside can write them
 * but not read them back through this class.
 */
package com.jaltania.jcsaler.entity;

import java.io.Serializable;

/**
 * 联系人（客户/顾客）
 *
 */
public class Customer implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class layout,
	 * so adding a field does not by itself break reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;
	private String id; // 主键ID
	private String realname; // 姓名
	private String mobile; // 手机号
	private String companyname; // 公司名称
	private String fax; // 固定电话
	private String address; // 地址
	/**
	 * The birthday is a plain string; no date format is parsed or enforced here.
	 */
	private String birthday; // 生日
	private String email; // 邮箱
	private String imageurl; // 头像地址
	/**
	 * Kept as the string "1" or "2", not a number; nothing here checks the value.
	 */
	private String customtype; // 类型：1 客户，2 顾客
	private String creator; // 创建人ID
	private String createtime; // 创建时间
	private String isdelete; // 删除标记

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setCustomtype(String customtype) {
		this.customtype = customtype;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setIsdelete(String isdelete) {
		this.isdelete = isdelete;
	}

}
