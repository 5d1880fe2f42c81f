/*
 * Runs the launch screen. It starts a 3-second timer, asks the server for the latest client
 * version, then logs in with cached credentials if auto-login is enabled, and finally opens the
 * main, login or guide screen. The timer and the login path both report to sendGoto, and it
 * navigates only on the second report. The first report only records the target, and isGoto
 * carries that state between them. The version check caches an update flag under "version_update".
 * A successful login caches the credentials and user fields for later screens.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.evnenor.phone.designer.domain.DeviceInfo;
import com.evnenor.phone.designer.domain.LoginBean;
import com.evnenor.phone.designer.domain.VersionInfo;
import com.evnenor.phone.designer.notification.utils.ChatInit;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private ImageView iv_splash;
	/**
	 * Holds the most recent request, either the version check or the login, so that onDestroy can
	 * cancel it while it is still running.
	 */
	private HttpHandler<String> httpHandler = null;
	private String username;
	private String password;
	private String apkCode;
	private String des;
	private String apkUrl;
	private int apkForceNum;
	protected static final int UPTOANOTHER = 1;
	
	private TextView tv_splash_version;//显示版本号
	private int gotoState = 1;//跳转到那个界面，为零跳转到首页，为一跳转到登录界面
	private boolean isGoto = false;//另一方是否已就绪
	private String oldVersion;//上一个版本号
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		MyApplication.getInstance().addActivity(this);
		
		
		initView();//初始化控件
		
		initInfo();//初始化设备信息,发送handler消息
		fillData();//填充数据
	
		checkUpdate();//检测更新
		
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
	
	/**
	 * 发送跳转界面消息
	 */
	protected void sendGoto(int state) {
		// 延时与数据加载都完成后才跳转
		if(state == 0){
			// The other party has already reported, so this call navigates. Pending timer messages
			// are removed so the timer cannot trigger a second navigation.
			if(isGoto){
				isGoto = false;
				mHandler.removeCallbacksAndMessages(null);
				// The guide screen is shown whenever the running version differs from the one
				// stored under "is_first_open". The extra tells the guide whether login succeeded.
				if(MyApplication.getInstance().getVersion().equals(oldVersion)){
					startActivity(new Intent(this,MainActivity.class));
				}else{// 第一次启动,跳转到新手指导页
					startActivity(new Intent(this,GuideActivity.class).putExtra("logined", true));
				}
				finish();
			}else{
				// This is the first report, so the target is only remembered. Example: the timer
				// fires first and calls sendGoto(1), which records state 1. A later successful
				// login then calls sendGoto(0), which sees isGoto and opens MainActivity.
				isGoto = true;
				gotoState = state;
			}
		}else if(state == 1){
			if(isGoto){
				isGoto = false;
				mHandler.removeCallbacksAndMessages(null);
				if(MyApplication.getInstance().getVersion().equals(oldVersion)){
					startActivity(new Intent(this,LoginActiviry.class));
				}else{// 第一次启动,跳转到新手指导页
					startActivity(new Intent(this,GuideActivity.class).putExtra("logined", false));
				}
				finish();
			}else{
				isGoto = true;
				gotoState = state;
			}
		}
	}
	/**
	 * Message 0 is the 3-second delay scheduled in initInfo. It reports gotoState, which is still
	 * the default of 1 unless login finished first and stored 0.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				sendGoto(gotoState);
			}
		};
	};
	
	
	/** 
	 * 填充数据
	 */
	private void fillData() {
		//获得启动页图片链接
		String welcomeImg = CacheUitls.getString(this.getApplicationContext(), "welcome_splash", "");
		//获得保存的图片
		if(welcomeImg!=null && !welcomeImg.equals("")){
			ImageLoader.getInstance().displayImage(welcomeImg, iv_splash);
		}else{
			iv_splash.setBackgroundResource(R.drawable.qidong);
		}

		tv_splash_version.setText(getVersionName());
		
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		tv_splash_version = (TextView) findViewById(R.id.tv_splash_version);
	}


	/** 
	 * 去检测更新
	 */
	protected void checkUpdate() {
		if(NetUtils.hasNetwork(this)){
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("clientType", "101");
			String version_url = "https://api.service.example/app/ClientVersion/findByClientType";
			// Each outcome, whether a network failure, unparsable JSON or a success, ends in
			// autoLogin. A failed version check therefore never blocks navigation.
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, version_url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showShort(SplashActivity.this, R.string.error_link);
					CacheUitls.putInt(SplashActivity.this, "version_update", 0);
					autoLogin();
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try {
					JSONObject jsonObject = new JSONObject(info.result);
					apkCode = jsonObject.getString("version");
					des = jsonObject.getString("message");
					apkUrl = jsonObject.getString("url");
					apkForceNum = jsonObject.getInt("forceUpdate");
					VersionInfo versionInfo = new VersionInfo(apkCode,des,apkUrl,apkForceNum);
						MyApplication.getInstance().setVersionInfo(versionInfo);
					} catch (JSONException e) {
						// A value of 0 in "version_update" means no update is needed or the check
						// failed. A value of 1 means an optional update and 2 means a forced one.
						CacheUitls.putInt(SplashActivity.this, "version_update", 0);//检测失败
						e.printStackTrace();
						autoLogin();
						return;
					}
					
					// Compares the installed versionName with the server's version string as exact
					// text. For example, with installed "2.0", server "2.1" and forceUpdate 1, the
					// flag stored is 2. A forceUpdate value other than 0 or 1 leaves the cached
					// flag unchanged.
					if(getVersionName().equals(apkCode)){//版本号相同
						CacheUitls.putInt(SplashActivity.this, "version_update", 0);//已是最新版本,不需要更新
					}else{
						if(apkForceNum == 0){//非强制更新
							CacheUitls.putInt(SplashActivity.this, "version_update", 1);
						}else if(apkForceNum == 1){//强制更新
							CacheUitls.putInt(SplashActivity.this, "version_update", 2);
						}
					}
					autoLogin();
				}
			});
		}else{//没有网络
			ToastUtils.showShort(this, R.string.no_net);
			CacheUitls.putInt(this.getApplicationContext(), "version_update", 0);
			autoLogin();
		}
	}

	/**
	 * 自动登录
	 */
	protected void autoLogin() {
		// Missing credentials fall back to "-1". They are only sent if the cached "autologin" flag
		// is true.
		username = CacheUitls.getString(this, "zxs_id", "-1");
		password = CacheUitls.getString(this, "login_password", "-1");
		boolean autologin = CacheUitls.getBoolean(this, "autologin", false);
		if(autologin ){
			login();//自动登录
		}else{//不用自动登录
			sendGoto(1);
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
		params.addBodyParameter("role", "2");
		String login_url = "https://api.service.example/app/User/appLogin";
		// This replaces httpHandler. The version request has already completed by the time login
		// is called from its callback.
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,login_url,params, new RequestCallBack<String>() 
				{
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showShort(getApplicationContext(), R.string.error_link);
						sendGoto(1);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}
				});
	}
	/**
	 * 解析登录返回的json
	 *
	 * @param json
	 */
	protected void  processData(String json) {
		Gson gson = new Gson();
		 LoginBean loginBean = null;
		 try {
			 // Malformed JSON leaves loginBean null, which takes the generic failure branch below.
			 loginBean = gson.fromJson(json, LoginBean.class);
		 } catch (JsonSyntaxException e) {
			 //返回的不是json,按登录失败处理
		 }
		 // Only status 200 with a data object counts as success. Any other status except 400, or a
		 // missing body, falls into the last branch.
		 if(loginBean != null && loginBean.status == 200 && loginBean.data != null){
			//融云初始化
			if(!TextUtils.isEmpty(loginBean.data.rongToken)){
				//连接融云
				ChatInit.init(this, loginBean.data.rongToken);
			}
			 ChatInit.setUserInfo(loginBean.data.groupCode, loginBean.data.userId, "2",loginBean.data.branchId,loginBean.data.name,loginBean.data.photo);
			 String photoUri ="";
			 if(!TextUtils.isEmpty(loginBean.data.photo)){
				 photoUri = loginBean.data.photo;
			 }
			//刷新用户信息
			ChatInit.refreshUserInfo(new UserInfo(loginBean.data.userId, loginBean.data.name, Uri.parse(photoUri)));
			//保存设计师用户信息
			MyApplication.getInstance().setDesingnerInfo(loginBean.data);
		   // The raw response and the credentials are cached, and "autologin" is set to true, so
		   // the next launch logs in again without user input.
		   CacheUitls.putString(this, "loginData", json);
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
			// Reports the main-screen target to the sendGoto rendezvous.
			sendGoto(0);
		}else if(loginBean != null && loginBean.status == 400){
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
			sendGoto(1);
		}else{
			//登录失败
			ToastUtils.showShort(getApplicationContext(), "登录失败,请重试");
			sendGoto(1);
		}
		
	}
	/**
	 * 保存用户信息
	 * @param data
	 */
	private void saveData(LoginBean.LoginData data) {
		// Mirrors the core user fields into SPUtils preferences, separate from the CacheUitls
		// entries written in processData.
		SPUtils.putSharePre(this,"userUsreid", data.userId);
		SPUtils.putSharePre(this,"userName", data.name);
		SPUtils.putSharePre(this,"userPhoto",  data.photo);
		SPUtils.putSharePre(this,"userGroupCode", data.groupCode);
		SPUtils.putSharePre(this,"userRole", "2");
		SPUtils.putSharePre(this,"userIslogin", true);
		SPUtils.putSharePre(this,"isacdemic", true);//是否为学院用户
	}
	 /**
	 * 获取版本号
	 */
	protected String getVersionName() {
		// 1 获取包管理者
		PackageManager pm = getPackageManager();
		// 2 获取包的信息
		String versionName = null ;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			// 3 获取版本号
			 versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 包名没有找到的异常
			e.printStackTrace();
		}

		// Returns null when the package lookup fails.
		return versionName;
	}
	 @Override
	protected void onDestroy() {
		 // Removing the pending timer message keeps sendGoto from running after this activity is
		 // gone.
		 mHandler.removeCallbacksAndMessages(null);
		 // The request is cancelled only while it is still in progress, that is, when it is not in
		 // a failed, succeeded or cancelled state.
		 if (httpHandler != null
					&& httpHandler.getState() != HttpHandler.State.FAILURE
					&& httpHandler.getState() != HttpHandler.State.SUCCESS
					&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
				httpHandler.cancel();
			}
		 super.onDestroy();
	}

	/** 
	 * 初始化设备信息
	 */
	private void initInfo() {
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setScreenWidth(dm.widthPixels);
		deviceInfo.setScreenHeight(dm.heightPixels);
		float density = dm.density;
		MyApplication.getInstance().setDensity(density);
		MyApplication.getInstance().setDeviceInfo(deviceInfo);
		// The application version must be set before sendGoto compares it with oldVersion.
		MyApplication.getInstance().setVersion(getVersionName());
		
		
		// Starts the minimum display time. Navigation waits for both this message and the login
		// path.
		mHandler.sendEmptyMessageDelayed(0, 3000);
		//取出首次启动时的版本号
		oldVersion = CacheUitls.getString(this, "is_first_open", "");
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		// Every call resets the resource configuration to defaults, for example a font scale of 1.
		// This screen therefore ignores user display settings such as text size.
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back keeps the user on this screen until sendGoto navigates. All other keys
		// return false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//禁止后退键
			return true;
		}
		return false;
	}
}
