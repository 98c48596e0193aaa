/*
 * Serializable holder for one visit record: the visitor, the title, the start and end times and
 * the notes, all as strings.
 */
package com.jaltania.jcsaler.entity;

import java.io.Serializable;

/**
 * 拜访记录
 *
 */
public class VisitHistory implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The visit ID and the user ID have setters only.
	 */
	private String id; // 拜访ID
	private String userId; // 用户ID
	private String title; // 标题
	private String visitor; // 拜访人（服务器字段 bvisit）
	/**
	 * Both times hold the day and the time of day, separated by a space.
	 */
	private String startTime; // 开始时间
	/**
	 * Uses the same day-and-time format as startTime; the order of the two times is not checked
	 * here.
	 */
	private String endTime; // 结束时间
	/**
	 * Free text, kept as given.
	 */
	private String details; // 心得事项

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVisitor() {
		return visitor;
	}

	public void setVisitor(String visitor) {
		this.visitor = visitor;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

}
