/*
 * Holds video categories: each VideoClassList has a sort id, name, total count and its list of
 * VideoList entries.
 */
package com.evnenor.phone.designer.domain;

import java.util.List;

public class VideoClassBean {
	public int status;
	public List<VideoClassList> data;
	public class VideoClassList
	{
		public List<VideoList> list;
		public String sortId; 
		public String sortName; 
		public int totalCount; 
	}
	/**
	 * One video entry; isShow is a plain flag kept with the entry for callers to set or read.
	 */
	public class VideoList {
		public String appPhotoFile;
		public String contentID; 
		public long groupId; 
		public String name; 
		public String picFile; 
		public String sortId; 
		public String sortName; 
		public boolean isShow;
	}
}
