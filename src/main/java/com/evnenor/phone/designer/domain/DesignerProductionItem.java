package com.evnenor.phone.designer.domain;

/**
 * One work of a designer: main image, comma-separated images, tags and counts.
 */
public class DesignerProductionItem {
	public int workId;
	public String mainImages;
	public String workImages;
	public String tags;
	public int supportNum;
	public int collectNum;
	public int supporStatus; // 0 未点赞
}
