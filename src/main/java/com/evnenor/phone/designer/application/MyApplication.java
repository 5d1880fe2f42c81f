/*
 * Sets up process-wide services at startup and holds state shared by the whole app, reached
 * through the static getInstance. onCreate stores the instance first. It then starts RongIM only
 * in the main or push process, and in every process initializes the Baidu map SDK, a location
 * lookup and the global ImageLoader. Later code relies on these being ready. Fields hold login
 * data, screen density, version, device size and a main-activity flag, and some getters compute or
 * load a value when none was set. The navigation helpers clear the activity stack held by
 * OtherActivityManager before starting a target activity in a new task.
 */
package com.evnenor.phone.designer.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.telrivio.library.application.BaseApplication;
import com.evnenor.phone.designer.activity.LoginActiviry;
import com.evnenor.phone.designer.activity.MainActivity;
import com.evnenor.phone.designer.activity.SplashActivity;
import com.evnenor.phone.designer.domain.DeviceInfo;
import com.evnenor.phone.designer.domain.LoginBean;
import com.evnenor.phone.designer.domain.VersionInfo;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.Constants;
import com.evnenor.phone.designer.utils.GPSUtils;
import com.evnenor.phone.designer.utils.OtherActivityManager;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.io.File;

public class MyApplication extends BaseApplication {
	/**
	 * Static, so each process the app runs in has its own instance.
	 */
	private static MyApplication myApplication;
 	private LoginBean.LoginData designerInfo;//设计师信息
 	private float density;				//屏幕密度
 	private VersionInfo versionInfo;	//版本信息
 	private DeviceInfo deviceInfo;
 	private boolean isMainActivity;

 	@Override
 	public void onCreate() {
 		super.onCreate();
 		// Set first so getInstance returns this object to everything set up
 		// below. Before onCreate it returns null.
 		myApplication = this;
 		// Rongyun
 		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))
 				|| "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
 			// RongIM starts only when the current process name equals the package name or is the
 			// push process name. Other processes of the app, or a null name, skip it.
 			RongIM.init(this);
 		}
 		//BaiduMapSDK
 		SDKInitializer.initialize(myApplication);
 		GPSUtils.getLocation(myApplication);
 		initImageLoader();

 	}

 	@Override
 	public void setDensity(float density) {
 		// getDensity returns 0 until this has been called.
 		this.density = density;
 	}

 	private String version;

 	public String getVersion() {
 		if(version==null)
 		{
 			// The version name is loaded lazily and then kept. If the lookup returns null, the
 			// next call tries again.
 			version=getVersionName(myApplication);
 		}
 		return version;
 	}

 	public void setVersion(String version) {
 		this.version = version;
 	}
 	public 	boolean isMainActivity(){
 		return isMainActivity;
 	}
 	public 	void setMainActivity(boolean isMainActivity){
 		this.isMainActivity=isMainActivity;
 	}

 	public DeviceInfo getDeviceInfo() {
 		// Until setDeviceInfo is called, the size is computed afresh on each call.
 		return deviceInfo==null?Constants.getWidthAndHeight(myApplication):deviceInfo;
 	}

 	public void setDeviceInfo(DeviceInfo deviceInfo) {
 		this.deviceInfo = deviceInfo;
 	}
 	public VersionInfo getVersionInfo() {
 		return versionInfo;
 	}

 	public void setVersionInfo(VersionInfo versionInfo) {
 		this.versionInfo = versionInfo;
 	}

 	@Override
 	public float getDensity() {
 		return density;
 	}

 	public static MyApplication getInstance() {
 		return myApplication;
 	}

 	public void addActivity(Activity activity) {
 		OtherActivityManager.getInstance().pushActivity(activity);
 	}

 	/**
 	 * Clears the activities, tells the analytics agent the process is ending, and logs out of
 	 * RongIM only if it has an instance.
 	 */
 	public void exitApp() {
 		OtherActivityManager.getInstance().clearStack();
 		MobclickAgent.onKillProcess(myApplication);
 		if(RongIM.getInstance()!=null){
 			RongIM.getInstance().logout();
 		}
 	}

 	public void restartApp() {
 		OtherActivityManager.getInstance().clearStack();
 		Intent intent = new Intent(this,SplashActivity.class);
 		// Starting an activity from the application context instead of an activity requires
 		// FLAG_ACTIVITY_NEW_TASK. The same holds in exitAccount and gotoMainActivity.
 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 		startActivity(intent);
 	}

 	public void exitAccount() {
 		OtherActivityManager.getInstance().clearStack();
 		Intent intent = new Intent(this, LoginActiviry.class);
 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 		startActivity(intent);
 	}
 	/**
 	 * Returns the in-memory designer info when it is set. Otherwise it parses the JSON cached
 	 * under "loginData" on every call, and accepts it only when status is 200 and data is present.
 	 * The parsed copy is not stored in designerInfo, and null is returned when nothing usable is
 	 * cached.
 	 */
 	public LoginBean.LoginData getDesingnerInfo(){
 		LoginBean.LoginData   loginData=null;
 		if(designerInfo!=null){
 			loginData =	designerInfo;
 		}else{
 		Gson gson = new Gson();
 		LoginBean loginBean = gson.fromJson(CacheUitls.getString(myApplication, "loginData", ""), LoginBean.class);
 		if(loginBean!=null&&loginBean.status==200&&loginBean.data!=null){
 			// Arguments are passed by position, so their order must match the LoginData
 			// constructor's parameter order.
 			loginData = new LoginBean.LoginData(loginBean.data.branchId, loginBean.data.branchName, loginBean.data.gender, loginBean.data.count1, loginBean.data.count2, loginBean.data.count3, loginBean.data.photo, loginBean.data.level, loginBean.data.systemId,  loginBean.data.userId, loginBean.data.mobile, loginBean.data.name, loginBean.data.nickName ,loginBean.data.isPlush,loginBean.data.rongToken,loginBean.data.groupCode);
 		}
 		}
 		return loginData;
 	}
 	public void setDesingnerInfo(LoginBean.LoginData designerInfo){
 		this.designerInfo =  designerInfo;
 	}
 	/**
 	 * 初始化imageLoad
 	 */
 	private void initImageLoader() {
 		// 创建本地缓存目录
 		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "妙境造型师" + File.separator
 				+ "cache" + File.separator);
 		// These options are the defaults for any displayImage call made without options. EXACTLY
 		// scales images to the target view's size, and UploadPicturesAdapter passes its own
 		// options instead.
 		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
 				.showImageForEmptyUri(R.drawable.img_moren_picture_small)// 设置图片Uri为空或是错误的时候显示的图片
 				.showImageOnLoading(R.drawable.img_moren_picture_small)// 设置图片在加载期间显示的图片
 				.showImageOnFail(R.drawable.img_moren_picture_small_shibai)
 				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
 				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
 				.bitmapConfig(Bitmap.Config.RGB_565)
 				.imageScaleType(ImageScaleType.EXACTLY)
 				.build();// 构建完成

 		// Sets three loader threads at one below normal priority. A weak memory cache lets the
 		// collector reclaim bitmaps, and disk file names are MD5 hashes of the URI in an unbounded
 		// cache directory. Only one decoded size per image is kept in memory.
 		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
 				this).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)
 				.memoryCache(new WeakMemoryCache())// 缓存策略你可以选择不同的缓存策略
 				.diskCacheFileNameGenerator(new Md5FileNameGenerator()) //设置文件名生成规则
 				.diskCache(new UnlimitedDiskCache(cacheDir))//设置缓存目录
 				.denyCacheImageMultipleSizesInMemory()// 不缓存多大小的图片
 				.defaultDisplayImageOptions(mOptions)// 设置图片显示配置
 				.build();// 构建完成
 		// Must run before any ImageLoader display call, which is why it sits in onCreate.
 		ImageLoader.getInstance().init(config);
 	}
 	public static String getCurProcessName(Context context) {

 		// Compares the own pid with each running app process and returns its name, or null when
 		// none matches.
 		int pid = android.os.Process.myPid();
 		ActivityManager activityManager = (ActivityManager) context
 				.getSystemService(Context.ACTIVITY_SERVICE);

 		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
 				.getRunningAppProcesses()) {

 			if (appProcess.pid == pid) {
 				return appProcess.processName;
 			}
 		}
 		return null;
 	}
 	/**
 	 * 返回当前程序版本名
 	 */
 	public static String getVersionName(Context mContext) {
 		String versionName = null;
 		PackageManager pm = mContext.getPackageManager();
 		PackageInfo pi;
 		try {
 			// On NameNotFoundException the stack trace is printed and null is returned.
 			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
 			versionName = pi.versionName;
 		} catch (PackageManager.NameNotFoundException e) {
 			e.printStackTrace();
 		}
 		return versionName;
 	}
 	/**
 	 * Returns the package name, or null if the lookup fails.
 	 */
 	public  String lookUpPackageName() {
 		PackageInfo packageInfo;
 		String packageName = null;
 		try {
 			packageInfo = this.getPackageManager().getPackageInfo(
 					getPackageName(), 0);
 			packageName = packageInfo.packageName;
 		} catch (PackageManager.NameNotFoundException e) {
 			e.printStackTrace();
 		}
 		return packageName;
 	}

 	/**
 	 * 清空Activity栈,并进入MainActivity
 	 */
 	public void gotoMainActivity(String action) {
 		OtherActivityManager.getInstance().clearStack();
 		Intent intent = new Intent(this, MainActivity.class);
 		// The given action is set on the intent so MainActivity can read it when it starts.
 		intent.setAction(action);
 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 		this.startActivity(intent);
 	}
}
