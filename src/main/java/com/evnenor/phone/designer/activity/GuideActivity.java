/*
 * Shows the one-time guide screen. When its button is pressed it forwards to the main screen or
 * the login screen, depending on the logined extra set by the caller, and then finishes. The
 * current app version is recorded as soon as the screen is created, so the guide counts as seen
 * even if the user leaves before pressing the button.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 新手指导页: 新版本第一次启动时显示一次
 */
public class GuideActivity extends Activity {
	private Button btn_guide_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		MyApplication.getInstance().addActivity(this);
		// 记录本版本已显示过指导页, SplashActivity 以此判断是否第一次启动
		CacheUitls.putString(this, "is_first_open", MyApplication.getInstance().getVersion());
		btn_guide_enter = (Button) findViewById(R.id.btn_guide_enter);
		btn_guide_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}

	/**
	 * 启动页自动登录成功进入首页, 否则进入登录页
	 */
	private void enter() {
		// A missing extra defaults to false, so the login screen is the fallback.
		if (getIntent().getBooleanExtra("logined", false)) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, LoginActiviry.class));
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
