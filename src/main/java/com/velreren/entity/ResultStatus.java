/*
 * Pairs a fixed flag with a message; only the message can be replaced after construction.
 */
package com.velreren.entity;

/**
 * Whether a task's result can be read, and the message to show for it.
 */
public class ResultStatus {
	private boolean statusOK;
	private String msg;

	public ResultStatus(boolean statusOK, String msg) {
		this.statusOK = statusOK;
		this.msg = msg;
	}

	public boolean isStatusOK() {
		return statusOK;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
