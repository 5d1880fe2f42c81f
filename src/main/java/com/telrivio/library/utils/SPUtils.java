/*
 * Writes string and boolean values into the private "telrivio_library" preferences file.
 */
package com.telrivio.library.utils;

import android.content.Context;

/** The library's preferences; MclassConfig holds the key names. */
public class SPUtils {
	private static final String FILE_NAME = "telrivio_library";

	public static void putSharePre(Context context, String key, String value) {
		// commit writes to disk synchronously, so the caller waits until the value is stored.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void putSharePre(Context context, String key, boolean value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
