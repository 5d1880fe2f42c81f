/*
 * A GridView that measures its height with AT_MOST and Integer.MAX_VALUE >> 2, a size far beyond
 * any screen that is shifted right so the two mode bits stay clear. As a result, every row is laid
 * out.
 */
package com.evnenor.phone.designer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部条目的 GridView, 可放在 ScrollView 或列表条目中
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
