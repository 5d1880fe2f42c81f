/*
 * Holds one video's detail: a status and data with names, credits, play time, a favorite flag, a
 * price object and a QingXiDu object holding hdVideo and sdVideo addresses.
 */
package com.evnenor.phone.designer.domain;

public class VideoDetailBean {
	public videoDetailData data;
	public int status;
	public class videoDetailData
	{
		public String alias; 
		public String dateProduce; 
		public String introduce; 
		public String allColl; 
		public String englishName; 
		public String leadingRole; 
		public String contentId; 
		public String playTime; 
		public String keyWord;
		public Poster posterMap; 
		public String ownerType; 
		public int oneSortType; 
		public String director; 
		public boolean favorited;
		public Price priceMap; 
		public QingXiDu phVideoMap; 
		public String name;
	}
	/**
	 * Declares no fields, so a posterMap object carries no readable values.
	 */
	public class Poster
	{
		
	}
	/**
	 * Three price strings whose field names are Chinese identifiers, which Java allows; they are
	 * read as they stand.
	 */
	public class Price
	{
		public String 高清;
		public String 普清;
		public String 标清;
	}
	public class QingXiDu
	{
		public String hdVideo;
		public String sdVideo;
	}
}
