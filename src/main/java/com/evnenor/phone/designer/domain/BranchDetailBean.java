/*
 * Holds a branch detail response: a status code and a data object with the branch's address,
 * coordinates, phone, photos, three average ratings and its list of designers.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

public class BranchDetailBean {
	public int status;
	public BranchDetailData data;
	public class BranchDetailData
	{
		public List<BranchDesignerItem> designerList;
		public String address;
		public double longitude;
		public double latitude;
		public String mainPhoto;
		public float avgComRemark;
		public float avgEnvRemark;
		public float avgSerRemark;
		public String fareList;
		public int type;
		public String telephone;
		public String photos;
		public int branchId;
		public String city;
		public String memo;
		public int designerCount;
		public String name;
	}
}
