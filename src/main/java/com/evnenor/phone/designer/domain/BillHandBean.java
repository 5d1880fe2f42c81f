package com.evnenor.phone.designer.domain;

/**
 * Reply of OrderInfo/addOrder: the new order's id, or an error.
 */
public class BillHandBean {
	public int status;
	public BillHandData data;
	public ErrorData error;

	public static class BillHandData {
		public String orderId;
	}

	public static class ErrorData {
		public int errorCode;
		public String errorMsg;
	}
}
