/*
 * Slides the last child horizontally over the first to reveal it, keeping translationX between 0
 * and minus the first child's width. Touch coordinates are recorded on down. Once horizontal
 * movement passes the touch slop and outweighs vertical movement, the item takes the gesture from
 * its children and its parent. On release, a drag settles open or closed, while a plain tap either
 * closes an open item or is passed to the enclosing AdapterView as an item click.
 */
package com.evnenor.phone.designer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 侧滑删除的条目：第一个子View是底层（删除按钮，靠右），最后一个子View是上层内容。
 * 向左拖动上层露出底层，松手时超过一半就打开，否则关闭；点击上层时关闭或当作列表项点击。
 */
public class ZSwipeItem extends FrameLayout {

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mStartX;
	private boolean mDragging;

	public ZSwipeItem(Context context) {
		this(context, null);
	}

	public ZSwipeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private int getBottomWidth() {
		return getChildAt(0).getWidth();
	}

	/**
	 * Any nonzero offset counts as open, including a half-dragged one.
	 */
	private boolean isOpen() {
		return getSurfaceView().getTranslationX() != 0;
	}

	/** 打开，露出删除按钮 */
	public void open() {
		getSurfaceView().setTranslationX(-getBottomWidth());
	}

	/** 关闭，盖住删除按钮 */
	public void close() {
		getSurfaceView().setTranslationX(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 删除按钮只在打开时接收点击，关闭时点到它所在的位置当作列表项点击
		getChildAt(0).setClickable(isOpen());
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		}
		// Returning true only after a drag starts lets taps on children, such as the delete
		// button, reach them.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// Claiming the down event here is what makes the rest of the gesture arrive when no
			// child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mDragging) {
				// The offset follows the finger from where it started and is clamped: with a
				// bottom width of 200, a start of 0 and a finger at -250, x is -250 and becomes
				// -200; at +50 it becomes 0.
				float x = mStartX + ev.getX() - mDownX;
				getSurfaceView().setTranslationX(Math.max(-getBottomWidth(), Math.min(0, x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (isOpen()) {
				close();
			} else {
				performItemClick();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartX = getSurfaceView().getTranslationX();
		mDragging = false;
	}

	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			// This stops a list parent from taking over the gesture to scroll.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void settle() {
		// The halving uses integer division: a width of 200 gives -100, so releasing at -150 opens
		// the item and releasing at -80 closes it.
		if (getSurfaceView().getTranslationX() < -getBottomWidth() / 2) {
			open();
		} else {
			close();
		}
	}

	/** 没有拖动的点击交给所在的列表，当作列表项点击 */
	private void performItemClick() {
		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof AdapterView)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			int position = adapterView.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				adapterView.performItemClick(this, position, adapterView.getItemIdAtPosition(position));
			}
		}
	}
}
