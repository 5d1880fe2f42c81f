package com.telrivio.library.activity;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public abstract class BaseActivity extends Activity {

	/** Looks up the views; the subclass calls it after setContentView. */
	protected abstract void initUI();

	/** Sets listeners and starts loading; the subclass calls it after initUI. */
	protected abstract void bindEvent();

	/** Shows the loading view and turns its image (BaseFragment uses it too). */
	public static void showLoading(View progress, ImageView progressImage) {
		progress.setVisibility(View.VISIBLE);
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		progressImage.startAnimation(rotate);
	}

	/** Stops the image and hides the loading view. */
	public static void hideLoading(View progress, ImageView progressImage) {
		progressImage.clearAnimation();
		progress.setVisibility(View.GONE);
	}
}
