/*
 * Holds one page of evaluations: a status code, paging counts with ordering fields, and a list of
 * EvaluteItem entries.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

public class MyEvaluteBean {
	public int status;
	public MyEvaluteData data;
 
	/**
	 * Paging data: pageNo and pageSize select the page, and totalPage and totalResult give the
	 * overall counts.
	 */
	public class MyEvaluteData {
		public List<EvaluteItem> pageItems;
		public int pageNo;
		public int pageSize;
		public int totalPage;
		public int totalResult;
		public String order;
		public String orderBy;
	}
	/**
	 * One evaluation with its author, time, images string, content and designer rating; only
	 * browseStatus and showStatus have accessors.
	 */
	public class EvaluteItem {
		public String name;
		public String photo;
		public String userId;
		public String remarkTime; 
		public String images; 
		public String content; 
		public int designerRemark; 
		public int remarkId; 
		public int browseStatus;
		public int showStatus;

		public int getBrowseStatus() {
			return browseStatus;
		}
		public void setBrowseStatus(int browseStatus) {
			this.browseStatus = browseStatus;
		}

		public int getShowStatus() {
			return showStatus;
		}

		public void setShowStatus(int showStatus) {
			this.showStatus = showStatus;
		}
	}
}
