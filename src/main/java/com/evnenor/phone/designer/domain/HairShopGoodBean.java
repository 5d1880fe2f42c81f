/*
 * Parsed product-page reply: a status, then data with the paging numbers pageSize and totalPage
 * and a pageItems list of ShopItems, each a listing card's id, picture, name, price and stock.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

/**
 * Reply of ProductInfo/findProducts: one page of products.
 */
public class HairShopGoodBean {
	public int status;
	public HairShopGoodData data;

	public static class HairShopGoodData {
		public int pageSize;
		public int totalPage;
		public List<ShopItems> pageItems;
	}

	public static class ShopItems {
		public String productId;
		public String listPicture;
		public String productName;
		public float productPrice;
		public int productStorage;
	}
}
