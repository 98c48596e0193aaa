/*
 * Mutable bean that ties one execution record to its promotion task, holding an id, the task id, a
 * sales count, status and receive flags, and the PromotionTask object itself. Each field has a
 * plain getter and setter, and taskId and task are set independently of each other.
 */
package com.jaltania.jcsaler.entity;

/**
 * 任务执行情况
 *
 */
public class TaskExecution {

	private String id;
	private String taskId;
	/**
	 * Primitive int, so a count that was never set reads as 0, not null.
	 */
	private int salesCount;
	private String executeStatus;
	private String receiveFlag;
	private PromotionTask task;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(int salesCount) {
		this.salesCount = salesCount;
	}

	public String getExecuteStatus() {
		return executeStatus;
	}

	public void setExecuteStatus(String executeStatus) {
		this.executeStatus = executeStatus;
	}

	public String getReceiveFlag() {
		return receiveFlag;
	}

	public void setReceiveFlag(String receiveFlag) {
		this.receiveFlag = receiveFlag;
	}

	public PromotionTask getTask() {
		return task;
	}

	public void setTask(PromotionTask task) {
		this.task = task;
	}



}
