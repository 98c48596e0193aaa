/*
 * Holder for the logged-in user's fields, all strings; unlike the other entities it does not
 * implement Serializable.
 */
package com.jaltania.jcsaler.entity;

/**
 * 登录用户
 *
 */
public class User {

	private String id; // 用户ID
	private String userName; // 用户名
	/**
	 * Written through a setter only; this class never reads it back or changes it.
	 */
	private String password; // 密码
	private String phoneNumber; // 手机号
	/**
	 * The ID, type and area ID also have setters only, so they are written but never read back
	 * through this class.
	 */
	private String type; // 用户类型
	private String nickName; // 昵称
	private String areaId; // 区域ID
	private String imageUrl; // 头像地址

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
