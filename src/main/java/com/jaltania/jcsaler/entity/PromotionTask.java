/*
 * Serializable holder for one promotion task: strings for the texts, times and status, and ints
 * for the amount and the reward.
 */
package com.jaltania.jcsaler.entity;

import java.io.Serializable;

/**
 * 推广任务
 *
 */
public class PromotionTask implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id; // 任务ID
	private String title; // 任务标题（服务器字段 taskTitle）
	/**
	 * The times stay strings, and nothing here checks beginTime against endTime.
	 */
	private String beginTime; // 开始时间
	private String endTime; // 结束时间
	/**
	 * The two counts are ints, so a task whose values were never set reads as 0 rather than as
	 * missing.
	 */
	private int totalCount; // 任务量（盒）
	private int praseNum; // 奖励金豆
	private String taskContent; // 任务内容
	private String imageUrl; // 图片
	/**
	 * "0" not started, "1" in progress, "2" ended, "3" canceled, "4" deleted.
	 */
	private String taskStatus; // 任务状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPraseNum() {
		return praseNum;
	}

	public void setPraseNum(int praseNum) {
		this.praseNum = praseNum;
	}

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

}
