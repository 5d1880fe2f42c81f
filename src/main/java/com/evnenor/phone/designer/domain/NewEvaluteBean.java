/*
 * Holds one page of NewEvaluteItem entries with a status and page counts.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

public class NewEvaluteBean {
	public int status;
	public NewEvalute data;
	public class NewEvalute
	{
		public List<NewEvaluteItem> pageItems;
		public int pageNo;
		public int pageSize;
		public int totalPage;
		public int totalResult;
	}
}
