package com.evnenor.phone.designer.domain;

import java.util.List;

public class ProductionStyleBean2 {

	/**
	 * One style group with its tags; attrId holds the tag chosen on the client ("" for none).
	 */
	public static class StyleItem {
		private String parentName;
		private List<AttrItem> attrList;
		private String attrId;

		public String getParentName() {
			return parentName;
		}

		public List<AttrItem> getAttrList() {
			return attrList;
		}

		public String getAttrId() {
			return attrId;
		}

		public void setAttrId(String attrId) {
			this.attrId = attrId;
		}
	}

	public static class AttrItem {
		private String attrId;
		private String attrName;

		public String getAttrId() {
			return attrId;
		}

		public String getAttrName() {
			return attrName;
		}
	}
}
