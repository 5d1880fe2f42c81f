/*
 * Puts a drawable to the left of a TextView's text and clears its other compound drawables; the
 * bounds are set to the minimum size because setCompoundDrawables draws with the drawable's own
 * bounds.
 */
package com.evnenor.phone.designer.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class ButtonDrawable {

	/**
	 * 把图片设置为 TextView 左边的图标
	 */
	public static void setDrawable(Context context, int drawableId, TextView textView) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}
}
