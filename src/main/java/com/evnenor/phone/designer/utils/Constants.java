/*
 * Holds a fixed group code and reads the screen's width and height in pixels from the display
 * metrics into a new DeviceInfo on each call.
 */
package com.evnenor.phone.designer.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evnenor.phone.designer.domain.DeviceInfo;

public class Constants {

	/** 集团代码 */
	public static final String GROUPCODE = "10001";

	/**
	 * 获取屏幕宽高
	 */
	public static DeviceInfo getWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setScreenWidth(dm.widthPixels);
		deviceInfo.setScreenHeight(dm.heightPixels);
		return deviceInfo;
	}
}
