package com.evnenor.phone.designer.domain;

import java.util.List;

/**
 * Reply of ProductInfo/findDetail: one product with its pictures, attributes and colours.
 */
public class GoodsDetailsBean {
	public int status;
	public GoodsDetailsData data;

	public static class GoodsDetailsData {
		public String productPic;
		public String detailPicture1;
		public String detailPicture2;
		public String detailPicture3;
		public String detailPicture4;
		public String productName;
		public float productPrice;
		public int productStorage;
		public String brand;
		public String groupCode;
		public String productAbbreviation;
		public List<TuwenDetail> productOutline;
		public ProductAttr productLength;
		public ProductAttr productNumber;
		public ProductAttr productDensity;
		public ProductAttr productTexture;
		public List<productColor> productColor;

		/**
		 * One picture-and-text row. height is set on the client once the image has loaded.
		 */
		public static class TuwenDetail {
			private String image;
			private String text;
			private int height;

			public String getImage() {
				return image;
			}

			public String getText() {
				return text;
			}

			public int getHeight() {
				return height;
			}

			public void setHeight(int height) {
				this.height = height;
			}
		}
	}

	public static class ProductAttr {
		public int attrId;
		public String attrName;
	}

	/**
	 * One colour with its stock. flag is the selection state on the client (0 no, 1 chosen).
	 */
	public static class productColor {
		public int attrId;
		public String attrName;
		public String colorProductStorage;
		private int flag;

		public int getFlag() {
			return flag;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}
	}
}
