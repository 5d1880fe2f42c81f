package com.evnenor.phone.designer.domain;

/**
 * One system message: type 3 预约, 4 取消预约; browseStatus 0 unread; addTime "yyyy-MM-dd HH:mm:ss".
 */
public class SystemItem {
	private String addTime;
	private int type;
	private String nickName;
	private int browseStatus;

	public String getAddTime() {
		return addTime;
	}

	public int getType() {
		return type;
	}

	public String getNickName() {
		return nickName;
	}

	public int getBrowseStatus() {
		return browseStatus;
	}
}
