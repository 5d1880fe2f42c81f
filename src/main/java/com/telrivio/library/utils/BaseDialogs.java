/*
 * Builds a two-button AlertDialog, shows it at once, and sends its button taps to a
 * DialogClickListener. The short overload uses the labels 取消 and 确定 and makes the dialog
 * cancelable. Both overloads return the dialog after it is already shown, so callers can dismiss
 * it later.
 */
package com.telrivio.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class BaseDialogs {

	/**
	 * confirm runs for the positive (right) button and cancel for the negative one; closing a
	 * cancelable dialog with back or an outside tap calls neither.
	 */
	public interface DialogClickListener {
		void confirm();

		void cancel();
	}

	/** A shown 取消 / 确定 dialog. */
	public static Dialog showTwoBtnDialog(Activity activity, String title, String msg, DialogClickListener listener) {
		return showTwoBtnDialog(activity, title, msg, "取消", "确定", true, listener);
	}

	/** A shown dialog with a cancel button (left) and a confirm button (right). */
	public static Dialog showTwoBtnDialog(Activity activity, String title, String msg, String cancelText,
			String confirmText, boolean cancelable, final DialogClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(cancelable)
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				})
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.confirm();
					}
				})
				.create();
		dialog.show();
		return dialog;
	}
}
