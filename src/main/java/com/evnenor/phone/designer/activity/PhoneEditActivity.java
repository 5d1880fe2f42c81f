/*
 * Shows the number received as "dePhone" for editing and, on save, checks it, posts it with the
 * cached user id and, on status 200, returns it to the caller. onCreate reads the extra, initView
 * binds the views, then fillData creates the progress dialog, attaches the click listeners and
 * fills the field. A number must be non-empty, match the pattern and have a network before it is
 * sent. On success the screen sets result PHONE_OK with the "Phone" extra, updates the designer
 * info held by MyApplication, and finishes.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.NetUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 手机号码页面
 */
public class PhoneEditActivity extends Activity implements OnClickListener
{
	private TextView tv_title, tv_right, tv_phone;
	private ImageButton btn_back;
	/**
	 * Equal to Activity.RESULT_CANCELED (0), so a caller tells a save from a plain back only by
	 * the "Phone" extra.
	 */
	public static final int PHONE_OK = 0; // 上一页接收
	private String dePhone;// 接收的手机号码
	private EditText et_phoneedit_revise;
	private Dialog mdialog;
	private HttpHandler<String> httpHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phoneedit);
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Requires the starting intent to carry extras; if "dePhone" is absent the field starts
		// empty.
		dePhone = intent.getExtras().getString("dePhone");
		initView();
		fillData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initView()
	{
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		btn_back.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");
		tv_title.setText("我的手机号码");
		et_phoneedit_revise = (EditText) findViewById(R.id.et_phoneedit_revise);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText("我的手机号码");
	}

	private void fillData()
	{
		// The dialog is created once here, shown in the request's onStart and dismissed in its
		// callbacks or in onDestroy.
		mdialog = DialogUtils.alertProgress(this);
		btn_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		et_phoneedit_revise.setText(dePhone);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back: // 返回
				finish();
				break;
			case R.id.tv_right: // 保存
				final String phone = et_phoneedit_revise.getText().toString().trim();

				if (TextUtils.isEmpty(phone))
				{ // 非空
					Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
				}
				else if (!phone.matches("[1][358]\\d{9}"))
				{
					Toast.makeText(getApplicationContext(), "请输入正确规则的手机号码", Toast.LENGTH_SHORT).show();
				}
				else
				{
					boolean isNet = NetUtils.hasNetwork(getApplicationContext());
					if (isNet)
					{
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("userId", CacheUitls.getString(getApplicationContext(), "zxs_id", ""));
						params.addBodyParameter("mobile", phone);
						String phoneedit_url = "https://api.service-host.example/evnenor/User/appEdit";
						httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, phoneedit_url, params, new RequestCallBack<String>()
						{ 
							@Override
							public void onStart()
							{
								mdialog.show();
								super.onStart();
							}

							@Override
							public void onFailure(HttpException error, String msg)
							{
								mdialog.dismiss();
								Toast.makeText(getApplicationContext(), "提交失败，请检查网址", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo)
							{
								mdialog.dismiss();
								Gson gson = new Gson();
								LoginErrorBean loginErrorBean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
								// Only status 200 counts as saved; any other status gives the same
								// failure message and keeps the screen open.
								if (loginErrorBean.status == 200)
								{
									Intent intent = getIntent();
									Bundle bundle = new Bundle();
									bundle.putString("Phone", phone);
									intent.putExtras(bundle); 
									setResult(PHONE_OK, intent);
									// Updates the in-memory designer info so other screens show
									// the new number without reloading it.
									MyApplication.getInstance().getDesingnerInfo().setMobile(phone);
									Toast.makeText(getApplicationContext(), "手机号码修改成功", Toast.LENGTH_SHORT).show();
									finish();
								}
								else
								{
									Toast.makeText(getApplicationContext(), "提交数据失败", Toast.LENGTH_SHORT).show();
								}
							}

						});
					}
					else
					{
						Toast.makeText(getApplicationContext(), "暂无网络连接 ", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		if (httpHandler != null)
		{
			// Cancels only a request that is still running.
			if (httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED)
			{
				httpHandler.cancel();
			}
		}
		// Dismissed here so a dialog still showing is not left attached to a destroyed window.
		if (mdialog != null && mdialog.isShowing())
		{
			mdialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Resets the configuration to defaults on every call, which fixes the font scale at 1
	 * regardless of the system text size.
	 */
	public Resources getResources()
	{
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
