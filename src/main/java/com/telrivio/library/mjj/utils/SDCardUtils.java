package com.telrivio.library.mjj.utils;

import android.os.Environment;

public class SDCardUtils {

	/** True when the external storage is mounted for reading and writing. */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
