package com.evnenor.phone.designer.domain;

/**
 * The common {status, error} reply of the calls that return no data.
 */
public class LoginErrorBean {
	public int status;
	public ErrorData error;

	public static class ErrorData {
		public int errorCode;
		public String errorMsg;
	}
}
