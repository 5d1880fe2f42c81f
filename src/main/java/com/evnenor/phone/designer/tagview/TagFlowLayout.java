/*
 * Builds one tag view per adapter item and keeps a single selection that taps toggle. setAdapter
 * rebuilds the children and clears the selection, and each view's click listener runs doSelect
 * before the optional tag-click listener. The selected positions live in mSelectedView. Because
 * child index equals adapter position, doSelect can reach the previously selected tag through
 * getChildAt.
 */
package com.evnenor.phone.designer.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

/**
 * 标签流式布局: 标签来自 TagAdapter, 点击选中/取消, 最多选中一个 (再点另一个时替换)
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}

	/**
	 * With the cap at one, tapping a new tag first unchecks the old one: tap 2 gives {2}, tap 3
	 * gives {3}, and tapping 3 again gives {}.
	 */
	private static final int MAX_SELECT = 1;

	private Set<Integer> mSelectedView = new HashSet<Integer>();
	private OnTagClickListener mOnTagClickListener;
	private OnSelectListener mOnSelectListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		mOnTagClickListener = onTagClickListener;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(TagAdapter adapter) {
		// Clearing comes first because positions kept from an old adapter would point at the wrong
		// new children.
		mSelectedView.clear();
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tagView = adapter.getView(this, i, adapter.getItem(i));
			setChildChecked(tagView, false);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doSelect(v, position);
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
			addView(tagView);
		}
	}

	private void doSelect(View child, int position) {
		if (mSelectedView.contains(position)) {
			setChildChecked(child, false);
			mSelectedView.remove(position);
		} else {
			if (mSelectedView.size() >= MAX_SELECT) {
				Integer pre = mSelectedView.iterator().next();
				setChildChecked(getChildAt(pre), false);
				mSelectedView.remove(pre);
			}
			setChildChecked(child, true);
			mSelectedView.add(position);
		}
		if (mOnSelectListener != null) {
			// Listeners get a copy, so changing it cannot alter the layout's own selection.
			mOnSelectListener.onSelected(new HashSet<Integer>(mSelectedView));
		}
	}

	private void setChildChecked(View child, boolean checked) {
		child.setSelected(checked);
		if (child instanceof Checkable) {
			((Checkable) child).setChecked(checked);
		}
	}
}
