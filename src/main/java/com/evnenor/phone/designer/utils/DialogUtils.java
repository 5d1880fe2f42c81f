/*
 * Builds a loading dialog, not yet shown, that holds only a ProgressBar; outside taps do not
 * cancel it, but the back key still can.
 */
package com.evnenor.phone.designer.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.evnenor.soku.acdemician.R;

public class DialogUtils {

	/**
	 * 加载中对话框 (未显示, 由调用者 show / dismiss)
	 */
	public static Dialog alertProgress(Context context) {
		Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
