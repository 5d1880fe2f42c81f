/*
 * Signs the user in with an account and password, then caches the session and opens the main
 * screen. The button handler checks both fields and the network before login sends the POST. The
 * response text goes to processData, which parses it with Gson. A 200 with data sets up chat user
 * info, stores the profile in the application object and writes cache keys and preferences that
 * other screens read, such as zxs_id and user_groupCode. A 400 maps errorCode to a message, and
 * anything else, including text that is not JSON, shows a generic failure.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.SPUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginBean;
import com.evnenor.phone.designer.notification.utils.ChatInit;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.UserInfo;

/**
 * 登录: 账号密码登录, 成功后保存登录信息(与启动页自动登录相同)并进入首页
 */
public class LoginActiviry extends Activity implements View.OnClickListener {
	private EditText et_login_account;
	private EditText et_login_password;
	private Button btn_login;
	private Dialog mdialog;
	private HttpHandler<String> httpHandler = null;
	/**
	 * Kept as fields because processData runs after the response arrives and saves the values
	 * typed when login was pressed.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		mdialog = DialogUtils.alertProgress(this);
		et_login_account = (EditText) findViewById(R.id.et_login_account);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		// The account saved by the last successful login fills the field in advance; "-1" is
		// treated the same as no account.
		String account = CacheUitls.getString(this, "zxs_id", "");
		if (!TextUtils.isEmpty(account) && !"-1".equals(account)) {
			et_login_account.setText(account);
		}
		btn_login.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			username = et_login_account.getText().toString().trim();
			password = et_login_password.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				ToastUtils.showShort(this, "请输入账号");
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.showShort(this, "请输入密码");
			} else if (!NetUtils.hasNetwork(this)) {
				ToastUtils.showShort(this, R.string.no_net);
			} else {
				login();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", username);
		params.addBodyParameter("password", password);
		// The same role value is passed to the chat user info and saved as userRole, so the three
		// places must stay in step.
		params.addBodyParameter("role", "2");
		String login_url = "https://api.service.example/app/User/appLogin";
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, login_url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mdialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog is dismissed only when it exists and is showing.
				if (mdialog != null && mdialog.isShowing()) {
					mdialog.dismiss();
				}
				ToastUtils.showShort(getApplicationContext(), R.string.error_link);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mdialog != null && mdialog.isShowing()) {
					mdialog.dismiss();
				}
				processData(responseInfo.result);
			}
		});
	}

	/**
	 * 解析登录返回的json (同 SplashActivity.processData)
	 */
	protected void processData(String json) {
		Gson gson = new Gson();
		LoginBean loginBean = null;
		try {
			loginBean = gson.fromJson(json, LoginBean.class);
		} catch (JsonSyntaxException e) {
			//返回的不是json,按登录失败处理
		}
		// data must be present as well as status 200, because every step below reads its fields.
		if (loginBean != null && loginBean.status == 200 && loginBean.data != null) {
			//融云初始化
			if (!TextUtils.isEmpty(loginBean.data.rongToken)) {
				ChatInit.init(this, loginBean.data.rongToken);
			}
			ChatInit.setUserInfo(loginBean.data.groupCode, loginBean.data.userId, "2", loginBean.data.branchId, loginBean.data.name, loginBean.data.photo);
			// An empty string stands in for a missing photo, so Uri.parse always receives a
			// string.
			String photoUri = "";
			if (!TextUtils.isEmpty(loginBean.data.photo)) {
				photoUri = loginBean.data.photo;
			}
			//刷新用户信息
			ChatInit.refreshUserInfo(new UserInfo(loginBean.data.userId, loginBean.data.name, Uri.parse(photoUri)));
			//保存设计师用户信息
			MyApplication.getInstance().setDesingnerInfo(loginBean.data);
			CacheUitls.putString(this, "loginData", json);
			// The account saved is the one typed, not data.userId from the response.
			CacheUitls.putString(this, "zxs_id", username);
			CacheUitls.putString(this, "login_password", password);
			CacheUitls.putBoolean(this, "autologin", true);
			CacheUitls.putString(this, "branchId", loginBean.data.branchId + "");
			CacheUitls.putString(this, "systemId", loginBean.data.systemId);
			CacheUitls.putString(this, "branchName", loginBean.data.branchName);
			CacheUitls.putString(this, "user_groupCode", loginBean.data.groupCode);
			CacheUitls.putString(this, "rongToken", loginBean.data.rongToken);

			//保存用户信息
			saveData(loginBean.data);
			startActivity(new Intent(this, MainActivity.class));
			// Finishing removes the login screen, so pressing back on the main screen does not
			// return here.
			finish();
		} else if (loginBean != null && loginBean.status == 400) {
			//登录错误
			switch (loginBean.error.errorCode) {
			case 1:
				ToastUtils.showShort(getApplicationContext(), "账号不存在,请注册账号");
				break;
			case 2:
				ToastUtils.showShort(getApplicationContext(), "角色不存在");
				break;
			case 3:
				ToastUtils.showShort(getApplicationContext(), "密码错误，请重新输入密码");
				break;
			case 4:
				ToastUtils.showShort(getApplicationContext(), "角色类型错误");
				break;
			default:
				ToastUtils.showShort(getApplicationContext(), "登录失败,请重试");
				break;
			}
		} else {
			//登录失败
			ToastUtils.showShort(getApplicationContext(), "登录失败,请重试");
		}
	}

	/**
	 * 保存用户信息
	 */
	private void saveData(LoginBean.LoginData data) {
		SPUtils.putSharePre(this, "userUsreid", data.userId);
		SPUtils.putSharePre(this, "userName", data.name);
		SPUtils.putSharePre(this, "userPhoto", data.photo);
		SPUtils.putSharePre(this, "userGroupCode", data.groupCode);
		SPUtils.putSharePre(this, "userRole", "2");
		SPUtils.putSharePre(this, "userIslogin", true);
		SPUtils.putSharePre(this, "isacdemic", true);//是否为学院用户
	}

	@Override
	protected void onDestroy() {
		// A login request still pending or running is cancelled as the screen goes away; finished
		// ones are left alone.
		if (httpHandler != null
				&& httpHandler.getState() != HttpHandler.State.FAILURE
				&& httpHandler.getState() != HttpHandler.State.SUCCESS
				&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}
}
