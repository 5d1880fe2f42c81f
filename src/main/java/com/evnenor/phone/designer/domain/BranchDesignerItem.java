/*
 * Read-only designer record with private fields, getters only, and no setters or constructor
 * arguments, so the fields are filled without going through this class's own methods.
 */
package com.evnenor.phone.designer.domain;

/**
 * One designer in a branch's designerList.
 */
public class BranchDesignerItem {
	private String userId;
	private String name;
	private String photo;
	private String level;
	private float avgDesignerRemark;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getLevel() {
		return level;
	}

	public float getAvgDesignerRemark() {
		return avgDesignerRemark;
	}
}
