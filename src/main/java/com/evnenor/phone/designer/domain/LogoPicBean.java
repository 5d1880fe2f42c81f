package com.evnenor.phone.designer.domain;

/**
 * Reply of ShareInfo/addSharePic: the address to share, or an error.
 */
public class LogoPicBean {
	public int status;
	public LogoPicData data;
	public ErrorData error;

	public static class LogoPicData {
		public String shareAddress;
	}

	public static class ErrorData {
		public int errorCode;
		public String errorMsg;
	}
}
