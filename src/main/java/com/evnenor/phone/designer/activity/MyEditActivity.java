/*
 * Shows the designer's profile, held by the application singleton, on an account settings screen
 * and lets the user change it. Tapping a row either opens another screen with
 * startActivityForResult or shows a dialog in place. Results come back through onActivityResult,
 * which updates the labels or drives the photo chain: camera or gallery, then crop, then multipart
 * upload. Gender and constellation are picked in dialogs and posted straight to the server. All
 * three uploads share the progress dialog made in fillData and store their handle in one field, so
 * onDestroy can cancel only the most recently started request.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.SPUtils;
import com.telrivio.library.utils.ToastUtils;
import com.telrivio.library.view.RoundedImageView;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.buyhair.ShopCarManagerAddressActivity;
import com.evnenor.phone.designer.domain.LoginBean;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.notification.utils.ChatInit;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Acts as the click listener for the back button and every settings row, and routes each tap by
 * view id.
 */
public class MyEditActivity extends Activity implements OnClickListener {

	private ImageButton ib_myedit_back;
	
	private RelativeLayout ll_myedit_photo;
	private RelativeLayout ll_myedit_name;
	private RelativeLayout ll_myedit_sex;
	private RelativeLayout ll_myedit_phone;
	private RelativeLayout ll_myedit_password;
	private RelativeLayout ll_myedit_received;
	private RelativeLayout ll_myedit_xingzuo;
	private RelativeLayout ll_myedit_gerenjingli;
	
	private RoundedImageView iv_myedit_photo;
	private TextView tv_myedit_name;
	private TextView tv_myedit_sex;
	/**
	 * True means male, which is server gender code 1, and false means female, code 2. It starts
	 * false, so if the stored gender is neither code, the sex dialog preselects the female option.
	 */
	private boolean sex = false;
	private TextView tv_my_edit_phone;
	private TextView tv_myedit_xingzuo;
	private TextView tv_myedit_gerenjingli;
	private TextView tv_myedit_account;
	private TextView tv_myedit_memnum;
	/**
	 * Path of the file the camera or the crop activity writes to. clipPhoto replaces it with a
	 * fresh name, so once cropping is done it points at the cropped output that request 1003
	 * uploads.
	 */
	private String newCapturePhotoPath;
	private TextView tv_title;	
	
	private Dialog mdialog;
	/** xutil的异步句柄*/
	private HttpHandler<String> httpHandler = null ;
	/**
	 * Position in constellations of the picked grid item, or -1 while nothing is picked. It is
	 * kept after the dialog closes, so reopening the dialog highlights the earlier pick.
	 */
	private int selectedIndex = -1;
	/**
	 * Twelve labels in grid order. The server gets the position plus one, so the first label is
	 * sent as 1 and the last as 12.
	 */
	private String[] constellations = new String[] {
				"白羊座", "金牛座", "双子座", "巨蟹座",
				"狮子座", "处女座", "天秤座", "天蝎座",
				"射手座", "魔蝎座", "水瓶座","双鱼座",
		};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myedit);
		MyApplication.getInstance().addActivity(this);
		// initView must run before fillData, because fillData sets text and listeners on the views
		// found there.
		initView();
		fillData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟OnPause, 统计时长
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the stored gender again each time the screen comes back, so the label and the sex
		// flag follow any change saved in the application object. A code other than 1 or 2 leaves
		// both unchanged.
		if (MyApplication.getInstance().getDesingnerInfo().getGender() == 1) {
			sex = true;
			tv_myedit_sex.setText("男");
		} else if (MyApplication.getInstance().getDesingnerInfo().getGender() == 2) {
			sex = false;
			tv_myedit_sex.setText("女");
		}
		// 友盟OnResume, 统计时长
		MobclickAgent.onResume(this);
	}
	
	private void initView() {
		ib_myedit_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_myedit_back.setVisibility(View.VISIBLE);
		tv_title.setText("账号设置");
		
		tv_myedit_account = (TextView) findViewById(R.id.tv_myedit_account);
		tv_myedit_memnum = (TextView) findViewById(R.id.tv_myedit_memnum);
		iv_myedit_photo = (RoundedImageView) findViewById(R.id.iv_myedit_photo);
		tv_myedit_name = (TextView) findViewById(R.id.tv_myedit_name);
		tv_myedit_sex = (TextView) findViewById(R.id.tv_myedit_sex);
		tv_my_edit_phone = (TextView) findViewById(R.id.tv_my_edit_phone);
		
		tv_myedit_xingzuo = (TextView) findViewById(R.id.tv_myedit_xingzuo);
		tv_myedit_gerenjingli = (TextView) findViewById(R.id.tv_myedit_gerenjingli);
		
		ll_myedit_photo = (RelativeLayout) findViewById(R.id.ll_myedit_photo);
		ll_myedit_name = (RelativeLayout) findViewById(R.id.ll_myedit_name);
		ll_myedit_sex = (RelativeLayout) findViewById(R.id.ll_myedit_sex);
		ll_myedit_phone = (RelativeLayout) findViewById(R.id.ll_myedit_phone);
		ll_myedit_password = (RelativeLayout) findViewById(R.id.ll_myedit_password);
		ll_myedit_received = (RelativeLayout) findViewById(R.id.ll_myedit_received);
		ll_myedit_xingzuo = (RelativeLayout) findViewById(R.id.ll_myedit_xingzuo);
		ll_myedit_gerenjingli = (RelativeLayout) findViewById(R.id.ll_myedit_gerenjingli);
	}

	private void fillData() {

		// Made once here and shown or dismissed by every network callback in this class.
		mdialog = DialogUtils.alertProgress(this);
		
		// 照片加载配置项
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_pic)
				.showImageOnLoading(R.drawable.icon_pic)
				.showImageOnFail(R.drawable.icon_pic).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// 设置个人信息
		if (MyApplication.getInstance()!= null) {
			if (MyApplication.getInstance().getDesingnerInfo() != null) {
				ImageLoader.getInstance().displayImage(
						MyApplication.getInstance().getDesingnerInfo()
								.getPhoto(), iv_myedit_photo, mOptions);
				tv_myedit_name.setText(MyApplication.getInstance().getDesingnerInfo().getName());
				if (MyApplication.getInstance().getDesingnerInfo().getGender() == 1) {
					sex = true;
					tv_myedit_sex.setText("男");
				} else if (MyApplication.getInstance().getDesingnerInfo().getGender() == 2) {
					sex = false;
					tv_myedit_sex.setText("女");
				}
				tv_my_edit_phone.setText(MyApplication.getInstance().getDesingnerInfo().getMobile());
				tv_myedit_account.setText(MyApplication.getInstance().getDesingnerInfo().getUserId());
				tv_myedit_memnum.setText(MyApplication.getInstance().getDesingnerInfo().getNickName());
			}
		}
		// Every row below sends its taps to onClick, which picks the branch by view id.
		ib_myedit_back.setOnClickListener(this);
		
		ll_myedit_photo.setOnClickListener(this);
		ll_myedit_name.setOnClickListener(this);
		ll_myedit_password.setOnClickListener(this);
		ll_myedit_sex.setOnClickListener(this);
		ll_myedit_phone.setOnClickListener(this);
		ll_myedit_received.setOnClickListener(this);
		ll_myedit_xingzuo.setOnClickListener(this);
		ll_myedit_gerenjingli.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The request codes used here are 1000 photo, 0 name, 3 phone and 2 experience.
		// onActivityResult matches on them, each together with its own result code.
		switch (v.getId()) {
		// 设置头像
		case R.id.ll_myedit_photo:
			// 跳转到设置头像界面
			Intent photoIntent = new Intent(MyEditActivity.this,
					SwitchPhotoActivity.class);
			photoIntent.putExtra("flag", 1);
			startActivityForResult(photoIntent, 1000);
			break;
		// 设置昵称
		case R.id.ll_myedit_name:
			Intent nameIntent = new Intent(MyEditActivity.this,
					NameEditActivity.class);
			Bundle nameBundle = new Bundle();
			// A null or empty name is sent as an empty string, so NameEditActivity always gets a
			// non-null deName extra.
			if (MyApplication.getInstance().getDesingnerInfo().getName() != null && !MyApplication.getInstance().getDesingnerInfo().getName().equals("") ) {
				nameBundle.putString("deName",MyApplication.getInstance().getDesingnerInfo().getName());
			}else{
				nameBundle.putString("deName","");
			}
			nameIntent.putExtras(nameBundle);
			startActivityForResult(nameIntent, 0);
			break;
		// 设置性别
		case R.id.ll_myedit_sex:
			// Passes the current flag so the dialog highlights the matching option.
			selectSex(sex);
			break;
		// 设置手机号码
		case R.id.ll_myedit_phone:
			Intent phoneIntent = new Intent(MyEditActivity.this,
					PhoneEditActivity.class);
			Bundle phoneBundle = new Bundle();
			// Same rule as the name: a null or empty mobile becomes an empty dePhone extra.
			if (MyApplication.getInstance().getDesingnerInfo().getMobile() != null && !MyApplication.getInstance().getDesingnerInfo().getMobile().equals("")) {
				phoneBundle.putString("dePhone",MyApplication.getInstance().getDesingnerInfo().getMobile());
			}else{
				phoneBundle.putString("dePhone","");
			}
			phoneIntent.putExtras(phoneBundle);
			startActivityForResult(phoneIntent, 3);
			break;
		// 设置密码
		case R.id.ll_myedit_password:
			Intent pwdIntent = new Intent(MyEditActivity.this,
					PwdEditActivity.class);
			// Started without a result, so nothing on this screen refreshes when the password
			// screen closes.
			startActivity(pwdIntent);
			break;
		// 收货地址
		case R.id.ll_myedit_received:
			Intent addressIntent = new Intent(MyEditActivity.this,
					ShopCarManagerAddressActivity.class);
			startActivity(addressIntent);
			break;
		// 星座
		case R.id.ll_myedit_xingzuo:
			showIntroductionEdit();
			break;
		// 个人经历
		case R.id.ll_myedit_gerenjingli:
			Intent experienceIntent = new Intent(MyEditActivity.this,
					NewGerenJingLiActivity.class);
			startActivityForResult(experienceIntent, 2);
			break;
		// 返回
		case R.id.btn_back:
			finish();
			break;

		}
	}

	/**
	 * 方法名称：getPhotoFromLocal 方法描述：获取本地相册信息
	 */
	protected void getPhotoFromLocal() {
		
		// Asks any app that offers images for content. onActivityResult handles request 1002 by
		// sending the returned URI to clipPhoto.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1002);
	}

	/**
	 * 方法名称：getPhotoFromCamera 方法描述：调取系统相机拍照功能
	 */
	protected void getPhotoFromCamera() {
		// The output path is stored in the field before launch, so the request 1001 branch can
		// find the photo file by the same path.
		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra(
				"return-data", true);
		newCapturePhotoPath = getFileName();
		takePhotoIntent.putExtra(
				MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(newCapturePhotoPath)));
		startActivityForResult(takePhotoIntent, 1001);
	}
	
	private String getFileName() {
		// Builds a random file name under the external storage directory in
		// com.evnenor.phone.designer/image, creating the folders if needed, for example
		// storage/com.evnenor.phone.designer/image/uuid.jpg.
		UUID uuid = UUID.randomUUID();
		String fileName = uuid.toString();
		
		File sdcardPath = Environment.getExternalStorageDirectory();
		String path = sdcardPath.getAbsolutePath() + File.separator + "com.evnenor.phone.designer" + File.separator + "image";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path + File.separator + fileName + ".jpg";
	}

	/**
	 * 方法名称：selectSex 方法描述：选择性别
	 * 
	 * @param isMan
	 *            当前是否为男
	 */
	private void selectSex(Boolean isMan) {
		// Shows a two-option dialog that cannot be closed by tapping outside. A tap highlights the
		// option and dismisses the dialog at once. Half a second later the label, the flag and the
		// stored gender are updated and the choice is posted.
		final Dialog sexDialog = new Dialog(this, R.style.LoadingDialogStyle);
		sexDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialogs_sex_btn, null);
		sexDialog.setContentView(view);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("性别");
		final ImageView iv_sex_man = (ImageView) view
				.findViewById(R.id.iv_sex_man);
		final ImageView iv_sex_woman = (ImageView) view
				.findViewById(R.id.iv_sex_woman);

		if (isMan) {
			iv_sex_man.setBackgroundResource(R.drawable.btn_choose_select);
		} else {
			iv_sex_woman.setBackgroundResource(R.drawable.btn_choose_select);
		}

		iv_sex_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择男
				iv_sex_man.setBackgroundResource(R.drawable.btn_choose_select);
				// The Handler is made on the main thread, so the runnable runs there 500 ms later,
				// after the dialog is already gone.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_myedit_sex.setText("男");
						// 传回用户性别数据
						sex = true;
						
						// The local profile is changed before the request is sent, so it keeps the
						// new gender even if the upload fails.
						MyApplication.getInstance().getDesingnerInfo().setGender(1);
						// 上传网络更新
						sendSexToNet(sex);
						
					}
				}, 500);

				sexDialog.dismiss();
			}
		});

		iv_sex_woman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择女
				iv_sex_woman
						.setBackgroundResource(R.drawable.btn_choose_select);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_myedit_sex.setText("女");
						// 传回用户性别数据
						sex = false;
						MyApplication.getInstance().getDesingnerInfo().setGender(2);
						sendSexToNet(sex);
					}
				}, 500);

				sexDialog.dismiss();
			}
		});

		sexDialog.show();
	}

	/**
	 * Turns the flag into server gender code 1 or 2 and posts it with the cached user id, which
	 * defaults to an empty string. With no network, only a toast is shown.
	 */
	private void sendSexToNet(boolean sex) {
		int gender;
		if (sex) {
			gender = 1;
		} else {
			gender = 2;
		}

		if (NetUtils.hasNetwork(getApplicationContext())) {
			final HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", CacheUitls.getString(
					getApplicationContext(), "zxs_id", ""));

			params.addBodyParameter("gender", gender + "");

			String phoneedit_url = "https://api.service.example/app/User/appEdit";
			com.lidroid.xutils.http.client.HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

			httpHandler = httpUtils.send(method, phoneedit_url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// 显示用户加载圈
							mdialog.show();
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String message) {
							// 取消用户加载圈
							mdialog.dismiss();
							ToastUtils.showShort(getApplicationContext(),
									R.string.error_link);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 取消用户加载圈
							mdialog.dismiss();
							// 解析json数据
							Gson gson = new Gson();
							// Only the status field is checked: 200 shows the success toast and
							// any other value shows the error toast. The gender already set
							// locally is not reverted.
							LoginErrorBean loginErrorBean = gson.fromJson(
									responseInfo.result, LoginErrorBean.class);
							if (loginErrorBean.status == 200) {
								// 成功
								ToastUtils.showShort(getApplicationContext(),
										R.string.success_hander);
							} else {
								// 失败
								ToastUtils.showShort(getApplicationContext(),
										R.string.error_hander);
							}
						}

					});
		} else {
			ToastUtils.showShort(getApplicationContext(), R.string.no_net);
		}
	}

	/**
	 * 方法名称：onActivityResult 方法描述：跳传回数据
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param data
	 *            返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each block below is an independent check. The request code names the child screen, and
		// the result code is the value that screen returns: 2222 for name, 0 for request 1,
		// PHONE_OK for phone, 2002 for photo and 1 for experience.
		super.onActivityResult(requestCode, resultCode, data);
		//修改昵称
		if (requestCode == 0 && resultCode == 2222 && data != null) {
			String userName = data.getExtras().getString("Name");
			tv_myedit_name.setText(userName);
		}
		//修改性别
		if (requestCode == 1 && resultCode == 0 && data != null) {
			String userSex = data.getExtras().getString("Sex");
			tv_myedit_sex.setText(userSex);
		}
		//修改手机号
		if (requestCode == 3 && resultCode == PhoneEditActivity.PHONE_OK && data != null) {
			String userPhone = data.getExtras().getString("Phone");
			tv_my_edit_phone.setText(userPhone);
		}

		// 拍照
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				clipPhoto(Uri.fromFile(new File(newCapturePhotoPath)));
			} else {
				// On cancel this screen's own result is set to RESULT_CANCELED. Only the crop
				// branch also closes the screen.
				setResult(RESULT_CANCELED);
			}

		} else if (requestCode == 1002) {// 选择从相册
			if (resultCode == RESULT_OK) {
				clipPhoto(data.getData());
			} else {
				setResult(RESULT_CANCELED);
			}
		} else if (requestCode == 1003) {// 图片截取成功
			if (resultCode == RESULT_OK){
				sendBitmapToNet(newCapturePhotoPath);
			}else{
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		
		// 头像选择返回
		if (requestCode == 1000 && resultCode == 2002 && data != null) {
			String iconPath = data.getStringExtra("path");
			sendBitmapToNet(iconPath);
		}
		//个人经历
		if (requestCode == 2 && resultCode == 1 && data != null) {
			String introduction = data.getExtras().getString("indroduction_detail");
			tv_myedit_gerenjingli.setText(introduction);
		}
		
		
	}

	// 开始裁切图片
	private void clipPhoto(Uri data) {
		// Requests a square crop (aspect 1:1) scaled to 200 by 200 pixels. The output goes to a
		// new file, and the result comes back as request 1003.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// A fresh name keeps the crop output from overwriting the source image at the old path.
		newCapturePhotoPath = getFileName();
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(newCapturePhotoPath)));
		startActivityForResult(intent, 1003);
	}

	
	/**
	 * Posts the user id and the image file as a multipart form. Unlike sendSexToNet, it does not
	 * check the network first. Success needs both status 200 and a non-null data object.
	 */
	private void sendBitmapToNet(final String path) {

		final HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// 填写数据
		params.addBodyParameter("userId", CacheUitls.getString(
				getApplicationContext(), "zxs_id", ""));

		// 头像
		File photoFile = new File(path);
		params.addBodyParameter("photo", photoFile);
		String accountedit_url = "https://api.service.example/app/User/appEdit";
		com.lidroid.xutils.http.client.HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

		// 发送数据
		httpHandler = httpUtils.send(method, accountedit_url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// 显示用户加载圈
						mdialog.show();
					}

					@Override
					public void onFailure(HttpException error, String message) {
						// 取消用户加载圈
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						ToastUtils.showShort(getApplicationContext(),
								R.string.error_link);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 取消用户加载圈
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						// 解析json数据
						Gson gson = new Gson();
						LoginBean bean = gson.fromJson(responseInfo.result,
								LoginBean.class);
						if (bean.status == 200 && bean.data != null) {
							// 成功
							ToastUtils.showShort(getApplicationContext(),
									R.string.success_hander);
							// 更新图片
							MyApplication.getInstance()
									.getDesingnerInfo()
									.setPhoto(bean.data.photo);
							MyApplication.getInstance().setDesingnerInfo(
									bean.data);
							// The new photo URL is also saved in shared preferences under
							// userPhoto.
							SPUtils.putSharePre(MyEditActivity.this, "userPhoto", bean.data.photo);
							showInIV(path);
							// 刷新融云用户信息缓存
							LoginBean.LoginData userinfo = MyApplication
									.getInstance().getDesingnerInfo();
							// An empty photo becomes an empty Uri. Any exception from the chat
							// cache refresh is caught and ignored, so it cannot undo the success
							// already shown.
							try {
								if(RongIM.getInstance() != null){
									RongIM
										.getInstance().refreshUserInfoCache(
		                    						new UserInfo(userinfo
																	.getUserId(), userinfo
																	.getName(), Uri.parse(TextUtils.isEmpty(userinfo
																			.getPhoto())?"":userinfo.getPhoto())));
									ChatInit.refreshUserInfo(new UserInfo(userinfo.getUserId(), userinfo
		                        .getName(), Uri.parse(TextUtils.isEmpty(userinfo.getPhoto())?"":userinfo.getPhoto())));
								}
								
							} catch (Exception e) {
		                    }

						} else {
							// 错误
							ToastUtils.showShort(getApplicationContext(),
									R.string.error_hander);
						}
					}

				});
	}

	protected void showInIV(String path) {
		// Decodes the whole file at full size. If decoding fails the bitmap is null and the view
		// is cleared.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		iv_myedit_photo.setImageBitmap(bitmap);

	}

	/**
	 * 方法名称：onDestroy 方法描述：生命周期被销毁后
	 */
	@Override
	protected void onDestroy() {
		// 取消当前的请求
		if (httpHandler != null && httpHandler.getState()!= State.FAILURE && httpHandler.getState()!= State.SUCCESS  && httpHandler.getState()!= State.CANCELLED) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	@Override
	public Resources getResources() {
		// On every call, resets the resources' configuration to the platform defaults, including a
		// font scale of 1. Text on this screen therefore ignores the system font size setting.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	/**
	 * Shows the constellation picker. Tapping an item records its position, redraws the grid and
	 * updates the label at once. Save requires a pick, closes the dialog and sends the position
	 * plus one; for example, the third item (index 2) is sent as 3.
	 */
	private void showIntroductionEdit() {

		final Dialog dialog = new Dialog(MyEditActivity.this,R.style.LoadingDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(MyEditActivity.this).inflate(R.layout.popup, null);
		dialog.setContentView(view);

		// GridView
		GridView gv_constellatory = (GridView) view.findViewById(R.id.gv_constellatory);
		// button
		TextView tv_xingzuo_save = (TextView) view.findViewById(R.id.tv_xingzuo_save);
		
		final MyPopupAdapter myPopupAdapter = new MyPopupAdapter();
		gv_constellatory.setAdapter(myPopupAdapter);
		// 点击事件
		gv_constellatory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 传过来值
				selectedIndex = position;
				// 通知界面更新
				myPopupAdapter.notifyDataSetChanged();
				
				// The label changes as soon as an item is tapped, even if the user never presses
				// save.
				tv_myedit_xingzuo.setText(constellations[position]);
			}
		});

		// 保存
		tv_xingzuo_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedIndex < 0) {
					ToastUtils.showShort(MyEditActivity.this, "尚未选择星座");
				} else {
					dialog.dismiss();
					sendXZtoNet(selectedIndex + 1);
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Builds a multipart body of UTF-8 text parts so Chinese values survive. Both userId and
	 * designerUserId come from the same cached id, and the constellation number is sent as text.
	 */
	protected void sendXZtoNet(int constellation) {
		final HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 以UTF-8编码传递参数，支持中文
		MultipartEntity multipartEntity = new MultipartEntity();
		Map<String, String> map = new HashMap<String, String>();
		// 填写数据
		map.put("userId", CacheUitls.getString(MyEditActivity.this, "zxs_id", ""));
		map.put("designerUserId", CacheUitls.getString(MyEditActivity.this, "zxs_id", ""));
		// 星座
		map.put("constellation",String.valueOf(constellation));
		if (params != null) {
			for (Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				StringBody param;
				try {
					param = new StringBody(value, Charset.forName("UTF-8"));
					// A part whose encoding fails is logged and left out, and the loop goes on
					// with the rest.
					multipartEntity.addPart(key, param);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// The body entity takes the place of the plain parameters, so only these parts are sent.
		params.setBodyEntity(multipartEntity);

		// 请求地址
		String introduction_url = "https://api.service.example/app/StyleDesigner/editDesigner";
		// 设置请求方式
		com.lidroid.xutils.http.client.HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

		httpHandler = httpUtils.send(method, introduction_url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						// 显示用户加载圈
						mdialog.show();
					}

					@Override
					public void onFailure(HttpException error, String message) {
						// 取消用户加载圈
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						ToastUtils.showShort(getApplicationContext(),
								R.string.error_link);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 取消用户加载圈
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						// 解析json文件
						Gson gson = new Gson();
						LoginErrorBean loginErrorBean = gson.fromJson(
								responseInfo.result, LoginErrorBean.class);

						// As with gender, only status 200 counts as success. The label already
						// shows the new pick whatever the server returns.
						if (loginErrorBean.status == 200) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.success_hander);

						} else {
							// 失败
							ToastUtils.showShort(getApplicationContext(),
									R.string.error_hander);
						}
					}
				});
	}
	
	/**
	 * Keeps the cell's text view in the recycled view's tag, so findViewById runs only when a cell
	 * is first inflated.
	 */
	class GridHolder {
		TextView bt_gridview;
	}
	public class MyPopupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell per label. getItem and getItemId return fixed values because the grid
			// listener uses only the position.
			return constellations.length;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder gridHolder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext() , R.layout.item_gridview_constellatory, null);
				gridHolder = new GridHolder();

				gridHolder.bt_gridview = (TextView) convertView.findViewById(R.id.bt_gridview);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (GridHolder) convertView.getTag();
			}

			// 选中项高亮
			if (position == selectedIndex) {
				gridHolder.bt_gridview.setBackgroundResource(R.drawable.btn_defing_bg);
				gridHolder.bt_gridview.setTextColor(Color.parseColor("#ffffff"));
			} else {
				gridHolder.bt_gridview.setBackgroundResource(R.drawable.btn_defing_bg1);
				gridHolder.bt_gridview.setTextColor(Color.parseColor("#504f49"));
			}
			gridHolder.bt_gridview.setText(constellations[position]);
			return convertView;
		}
	}
}
