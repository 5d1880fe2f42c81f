package com.telrivio.library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivio.library.R;

/** The message shown instead of a list: a network error with a retry button, or an empty text. */
public class NetMessageView extends LinearLayout {
	private TextView tv_message;
	private Button btn_retry;
	private OnRefreshDealListener listener;

	public interface OnRefreshDealListener {
		void onRefreshDeal();
	}

	public NetMessageView(Context context) {
		this(context, null);
	}

	public NetMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		tv_message = new TextView(context);
		tv_message.setTextColor(Color.parseColor("#999999"));
		tv_message.setTextSize(15);
		tv_message.setGravity(Gravity.CENTER);
		addView(tv_message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btn_retry = new Button(context);
		btn_retry.setText("重新加载");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (12 * getResources().getDisplayMetrics().density);
		addView(btn_retry, lp);
		btn_retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRefreshDeal();
				}
			}
		});
	}

	public void setOnRefreshDealListener(OnRefreshDealListener listener) {
		this.listener = listener;
	}

	/** No network: the no_net text and the retry button. */
	public void showNetError() {
		showNetError(getResources().getString(R.string.no_net));
	}

	/** A failed load: the given text and the retry button. */
	public void showNetError(String message) {
		tv_message.setText(message);
		btn_retry.setVisibility(View.VISIBLE);
	}

	/** Nothing to show: the given text, no retry. */
	public void showEmpty(String message) {
		tv_message.setText(message);
		btn_retry.setVisibility(View.GONE);
	}
}
