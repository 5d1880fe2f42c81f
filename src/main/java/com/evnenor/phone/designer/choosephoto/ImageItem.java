/*
 * One media-store image: its id, its file path and a selection flag. It is Serializable so a whole
 * list can travel in an Intent extra.
 */
package com.evnenor.phone.designer.choosephoto;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imageId;
	public String imagePath;
	private boolean isSelected = false;

	public String getImagePath() {
		return imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
