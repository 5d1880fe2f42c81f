/*
 * Reads and writes string, boolean and int values in the private SharedPreferences file "config",
 * opening it again on every call; a missing key yields the given default.
 */
package com.evnenor.phone.designer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用缓存: 保存在 SharedPreferences "config" 中的键值
 */
public class CacheUitls {

	private static final String SP_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key with a getter of a different type than it was stored with throws
	 * ClassCastException.
	 */
	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes to disk before returning, so each put blocks the calling thread until the
		// value is saved.
		getSp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}
}
