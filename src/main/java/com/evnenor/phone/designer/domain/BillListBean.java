package com.evnenor.phone.designer.domain;

import java.util.List;

/**
 * Reply of OrderInfo/orderList: one page of orders.
 */
public class BillListBean {
	public int status;
	public BillListData data;

	public static class BillListData {
		public int pageSize;
		public int totalPage;
		public List<BillListItem> pageItems;
	}

	/**
	 * One order. status: 0 待处理, 1 配货中, 2 已配货, 3 已发货, 4 完成, 5 取消, 6 拒收.
	 */
	public static class BillListItem {
		public String orderId;
		public int status;
		public String orderDate;
		public float productPriceSum;
		public int productAmountSum;
		public List<BillProduct> products;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	public static class BillProduct {
		public String listPicture;
		public String productName;
	}
}
