package com.telrivio.library.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.telrivio.library.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

	/** Looks up the views; the subclass calls it after inflating its layout. */
	protected abstract void initUI();

	/** Sets listeners and starts loading; the subclass calls it after initUI. */
	protected abstract void bindEvent();

	/** Shows the loading view and turns its image. */
	protected void showLoading(View progress, ImageView progressImage) {
		BaseActivity.showLoading(progress, progressImage);
	}

	/** Stops the image and hides the loading view. */
	protected void hideLoading(View progress, ImageView progressImage) {
		BaseActivity.hideLoading(progress, progressImage);
	}
}
