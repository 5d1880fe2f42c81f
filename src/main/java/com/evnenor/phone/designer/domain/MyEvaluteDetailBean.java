/*
 * Holds one evaluation's detail: an error code and message, a status, and data with the author,
 * three separate int ratings, images and content.
 */
package com.evnenor.phone.designer.domain;

public class MyEvaluteDetailBean {
	public int errorCode; 
	public String errorMsg; 
	public int status; 
	public myEvaluteDetailData data; 
	public class myEvaluteDetailData
	{
		public String name; 
		public String photo; 
		public String userId; 
		public String remarkTime;
		public String designerUserId; 
		public int envRemark; 
		public int comRemark; 
		public int serRemark; 
		public String images; 
		public String content; 
		public int designerRemark; 
		public int remarkId;
		public int showStatus;
	}
}
