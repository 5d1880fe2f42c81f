/*
 * Four public string fields with no logic; callers read them directly.
 */
package com.evnenor.phone.designer.domain;

/**
 * The data of StyleDesigner/findDesignerDetail.
 */
public class DesignerDetailItem {
	public String memo;
	public String name;
	public String photo;
	public String level;
}
