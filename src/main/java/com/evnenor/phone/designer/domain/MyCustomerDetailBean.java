package com.evnenor.phone.designer.domain;

import java.util.List;

public class MyCustomerDetailBean {

	/**
	 * One visit of a customer. status: 1 已预约, 2 服务中, 3 已完成, 4 已过期, 5 已取消, 6 造型师无效;
	 * accountType: 0 储值, 1 现金, 2 刷卡.
	 */
	public static class Customeritem {
		public String designerName;
		public String arriveTime;
		public int status;
		public float monetary;
		public int accountType;
		public String serviceItem;
		private List<BookStateItems.ServiceItem> consumptonDetails;

		public List<BookStateItems.ServiceItem> getConsumptonDetails() {
			return consumptonDetails;
		}
	}
}
