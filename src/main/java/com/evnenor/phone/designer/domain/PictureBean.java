package com.evnenor.phone.designer.domain;

/**
 * One uploaded picture of HairMobileImgInfo/list; expireStatus "0" means still valid (shown as "<dateTime>失效"), any other value expired (the "已过期" label).
 */
public class PictureBean {
	private String mobileImgId;
	private String mobileImg;
	private String key;
	private String expireStatus;
	private String dateTime;

	public String getMobileImgId() {
		return mobileImgId;
	}

	public void setMobileImgId(String mobileImgId) {
		this.mobileImgId = mobileImgId;
	}

	public String getMobileImg() {
		return mobileImg;
	}

	public void setMobileImg(String mobileImg) {
		this.mobileImg = mobileImg;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getExpireStatus() {
		return expireStatus;
	}

	public void setExpireStatus(String expireStatus) {
		this.expireStatus = expireStatus;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
