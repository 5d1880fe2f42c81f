package com.evnenor.phone.designer.domain;

import android.graphics.Bitmap;

/**
 * One phone contact: name, number, photo (null when it has none) and whether it was already
 * added as a customer ("0" not yet, "1" added).
 */
public class ContactsInfo {
	private String name;
	private String num;
	private Bitmap photo;
	private String isChoose;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public String getIsChoose() {
		return isChoose;
	}

	public void setIsChoose(String isChoose) {
		this.isChoose = isChoose;
	}
}
