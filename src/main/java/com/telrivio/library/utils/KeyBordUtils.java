/*
 * Shows and hides the soft keyboard through InputMethodManager. Opening toggles the keyboard, so a
 * call made while it is already up can hide it. Closing uses the EditText's window token, so the
 * EditText must be attached to a window.
 */
package com.telrivio.library.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBordUtils {

	public static void openKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Callers open it from onCreate, before the EditText is attached, where showSoftInput does nothing.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
