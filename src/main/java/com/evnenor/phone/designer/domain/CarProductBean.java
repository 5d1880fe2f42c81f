/*
 * Holds the parsed cart reply: a status, then data whose pageItems list has one CarProductItem per
 * row, each with its colour and length attributes nested as ProductColor and ProductLength. Only
 * orderAmount and flag have setters, so these are the two row values the client can change after
 * parsing.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

/**
 * Reply of ShopCartInfo/list: the cart's rows.
 */
public class CarProductBean {
	public int status;
	public CarProductData data;

	public static class CarProductData {
		public List<CarProductItem> pageItems;
	}

	/**
	 * One cart row. flag is the selection state on the client (0 no, 1 selected); orderAmount is
	 * changed on the client before checkout.
	 */
	public static class CarProductItem {
		public int id;
		public String productInfoId;
		public String listPicture;
		public String productName;
		public float productPrice;
		public int productStorage;
		public int orderAmount;
		public ProductColor productColor;
		public ProductLength productLength;
		/**
		 * As an int, flag reads 0 (not selected) for any row whose reply carries no flag value.
		 */
		private int flag;

		public String getProductInfoId() {
			return productInfoId;
		}

		public String getListPicture() {
			return listPicture;
		}

		public String getProductName() {
			return productName;
		}

		public float getProductPrice() {
			return productPrice;
		}

		public int getProductStorage() {
			return productStorage;
		}

		public int getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(int orderAmount) {
			this.orderAmount = orderAmount;
		}

		public int getFlag() {
			return flag;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}
	}

	public static class ProductColor {
		public int attrId;
		public String attrName;
		/**
		 * Reachable only through its getter, and held as a long, unlike the int productStorage of
		 * the row.
		 */
		private long colorProductStorage;

		public long getColorProductStorage() {
			return colorProductStorage;
		}
	}

	public static class ProductLength {
		public int attrId;
	}
}
