/*
 * A mutable pair of pixel sizes. Both fields are 0 until set, so check for zero before dividing by
 * either.
 */
package com.evnenor.phone.designer.domain;

/**
 * The screen size in pixels.
 */
public class DeviceInfo {
	private int screenWidth;
	private int screenHeight;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
}
