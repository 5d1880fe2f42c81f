package com.evnenor.phone.designer.domain;

public class BookStateItems {

	/**
	 * One service item of a visit, with its price.
	 */
	public static class ServiceItem {
		public String itemName;
		public float price;
	}
}
