/*
 * Shows an alert with a single 确定 button that neither the back key nor an outside tap can dismiss,
 * and runs an optional callback once it closes.
 */
package com.evnenor.phone.designer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CommonUtils {

	public interface DialogConfirmClickListener {
		void confirm();
	}

	/**
	 * 只有一个确定按钮且不能取消的对话框
	 */
	public static void showDefineDialog(Context context, String title, String msg,
			final DialogConfirmClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the callback runs, so it is already gone if
				// confirm opens another screen or dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.confirm();
				}
			}
		});
		builder.show();
	}
}
