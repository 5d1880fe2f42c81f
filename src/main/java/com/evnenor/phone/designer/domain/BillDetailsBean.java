/*
 * Holds the order detail reply as plain public fields: a top-level status, and under data the
 * receiver, order date, total, message and status, with each product line as a nested
 * ProductsItem.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

/**
 * Reply of OrderInfo/orderDetail: one order with its receiver and products.
 */
public class BillDetailsBean {
	public int status;
	public BillDetailData data;

	public static class BillDetailData {
		public String userName;
		public String userTel;
		public String address;
		public String orderId;
		public String orderDate;
		public float totalPrice;
		public String message;
		public int status;
		public List<ProductsItem> products;

		public static class ProductsItem {
			public String productPic;
			public String productName;
			public float productPrice;
			public String productColor;
			public int productAmount;
			public String productInfoId;
		}
	}
}
