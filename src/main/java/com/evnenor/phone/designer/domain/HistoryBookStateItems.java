package com.evnenor.phone.designer.domain;

/**
 * One appointment of the history list. status 1–6 as in MyCustomerDetailBean; flag is the row's
 * selector state on the client (0 hidden, 1 selected, 2 not selected).
 */
public class HistoryBookStateItems {
	private int status;
	private int accountType;
	private float monetary;
	private String arriveTime;
	private String nickName;
	private String mobile;
	private int flag;

	public int getStatus() {
		return status;
	}

	public int getAccountType() {
		return accountType;
	}

	public float getMonetary() {
		return monetary;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getNickName() {
		return nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public int getFlag() {
		return flag;
	}
}
