package com.evnenor.phone.designer.domain;

/**
 * One tag; flag is the selection state on the client (0 no, 1 selected).
 */
public class FlagItem {
	public String attrName;
	private int flag;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
