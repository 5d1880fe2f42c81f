/*
 * A ViewPager whose touch interception catches IllegalArgumentException and reports no
 * interception, so the gesture goes on to the child view instead of crashing the app.
 */
package com.evnenor.phone.designer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 缩放图片时 ViewPager 可能抛出 IllegalArgumentException (pointerIndex out of range), 这里忽略它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

}
