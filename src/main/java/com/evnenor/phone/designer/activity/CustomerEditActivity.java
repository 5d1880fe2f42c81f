/*
 * Collects a new customer's name, phone, gender, optional WeChat handle and optional photo, then
 * posts them to the server as one multipart request. Each row opens a helper screen or dialog
 * under its own request code. onActivityResult stores each returned value in a Flag field and
 * shows it on the matching label, and sendAllDataToNet later reads those fields.
 * newCapturePhotoPath is shared by the camera, crop, photo-picker and upload steps, so it holds
 * whichever path the last of them wrote. On server success the activity returns result code 1001
 * with IsOK set to 1 and finishes; onDestroy cancels a request that is still running.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CustomerEditActivity extends Activity implements View.OnClickListener {

    /**
     * Values returned by the sub-screens or the sex dialog, null until set. sendAllDataToNet needs
     * name, sex and phone to be non-null and non-empty; the WeChat value is optional.
     */
    private String nameFlag;
    private String sexFlag;
    private String phoneFlag;
    private String weichatFlag;
    private ImageButton btn_back;
    private TextView tv_title;
    private TextView tv_right;
    private RelativeLayout rl_customeredit_photo;
    private RelativeLayout rl_customeredit_nickname;
    private RelativeLayout rl_customeredit_sex;
    private RelativeLayout rl_customeredit_phone;
    private RelativeLayout rl_customeredit_weichat;
    private TextView tv_customeredit_nickname;
    private TextView tv_customeredit_sex;
    private TextView tv_customeredit_phone;
    private TextView tv_customeredit_weichat;

    /**
     * Progress dialog built once in onCreate, shown when the upload starts and dismissed in both
     * the failure and the success callback.
     */
    private Dialog mdialog;
    private ImageView iv_customeredit_photo;
    /**
     * Path of the latest photo file: set before launching the camera, replaced by the crop output
     * path in clipPhoto, or taken from the photo picker's result. It is uploaded as the "photo"
     * part when non-empty.
     */
    private String newCapturePhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customeredit);
        MyApplication.getInstance().addActivity(this);
        mdialog = DialogUtils.alertProgress(this);
        // initView must run before fillData, because fillData attaches listeners to the views that
        // initView looks up.
        initView();
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics session covers only the time the
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        btn_back.setVisibility(View.VISIBLE);
        // The title and the right-hand save label are set in code, so they replace whatever the
        // shared title bar layout shows.
        tv_title.setText("添加客户");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("保存");

        rl_customeredit_photo = (RelativeLayout) findViewById(R.id.rl_customeredit_photo);
        iv_customeredit_photo = (ImageView) findViewById(R.id.iv_customeredit_photo);
        rl_customeredit_nickname = (RelativeLayout) findViewById(R.id.rl_customeredit_nickname);
        rl_customeredit_sex = (RelativeLayout) findViewById(R.id.rl_customeredit_sex);
        rl_customeredit_phone = (RelativeLayout) findViewById(R.id.rl_customeredit_phone);
        rl_customeredit_weichat = (RelativeLayout) findViewById(R.id.rl_customeredit_weichat);

        tv_customeredit_nickname = (TextView) findViewById(R.id.tv_customeredit_nickname);
        tv_customeredit_sex = (TextView) findViewById(R.id.tv_customeredit_sex);
        tv_customeredit_phone = (TextView) findViewById(R.id.tv_customeredit_phone);
        tv_customeredit_weichat = (TextView) findViewById(R.id.tv_customeredit_weichat);

    }

    /**
     * 填充数据
     */
    private void fillData() {
        // 设置监听事件
        btn_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        rl_customeredit_photo.setOnClickListener(this);
        rl_customeredit_nickname.setOnClickListener(this);
        rl_customeredit_sex.setOnClickListener(this);
        rl_customeredit_phone.setOnClickListener(this);
        rl_customeredit_weichat.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Request codes: 1000 for the photo chooser, 1 for the nickname, 2 for the phone, 3 for
        // WeChat. For 1 to 3, onActivityResult only accepts a result code equal to the request
        // code.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.tv_right:
                // 保存
                sendAllDataToNet();
                break;
            case R.id.rl_customeredit_photo:
            	 Intent photoIntent = new Intent(CustomerEditActivity.this, SwitchPhotoActivity.class);
            	 // The chooser's answer is handled in onActivityResult only when it comes back
            	 // with result code 2002 and a "path" extra.
            	 photoIntent.putExtra("flag", 1);
                 startActivityForResult(photoIntent, 1000);
                break;
            case R.id.rl_customeredit_nickname:
                Intent intent = new Intent(CustomerEditActivity.this, CustomerNickActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_customeredit_sex:
                // 弹出其一：
                SelectCustomerSex();
                break;
            case R.id.rl_customeredit_phone:
                Intent phoneIntent = new Intent(CustomerEditActivity.this, CustomerPhoneActivity.class);
                startActivityForResult(phoneIntent, 2);
                break;
            case R.id.rl_customeredit_weichat:
                Intent weChatIntent = new Intent(CustomerEditActivity.this, CustomerWCActivity.class);
                startActivityForResult(weChatIntent, 3);
                break;
            default:
                break;
        }

    }

	/**
	 * Builds a full-width dialog anchored to the bottom-left, with camera, gallery and cancel
	 * choices. Each choice dismisses the dialog before starting its action, so the dialog is gone
	 * when the other activity opens.
	 */
	private void showPhotoDialog() {
		final Dialog dialog = new Dialog(CustomerEditActivity.this, R.style.LoadingDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(getApplicationContext(), R.layout.dialog_photo, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		view.findViewById(R.id.tv_photo_camera)
			.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getPhotoFromCamera();
			}
		});
		view.findViewById(R.id.tv_photo_gallery)
			.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getPhotoFromLocal();
			}
		});
		view.findViewById(R.id.tv_photo_quxiao)
			.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    dialog.show();
	}
	
	/**
	 * The picked image comes back under request 1002 and is sent on to cropping instead of being
	 * shown directly.
	 */
	protected void getPhotoFromLocal() {
        Intent intent = new Intent();
        intent.setType("image/*");// 设置文件类型
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1002);
	}
	
	protected void getPhotoFromCamera() {
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra("return-data", true);
		// The output path is stored before the camera starts, because the camera writes to the
		// file instead of returning the image in the result intent. The 1001 branch of
		// onActivityResult reads the same field.
		newCapturePhotoPath = getFileNmae();
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(newCapturePhotoPath)));
		startActivityForResult(takePhotoIntent, 1001);
	}

	/**
	 * Returns a fresh path such as <external storage>/<app folder>/image/<random UUID>.jpg,
	 * creating the folders on first use. The random name means a new capture or crop never
	 * overwrites an earlier file.
	 */
	private String getFileNmae() {
		UUID uuid = UUID.randomUUID();
		String fileName = uuid.toString();
		File sdcardPath = Environment.getExternalStorageDirectory();
		String path = sdcardPath.getAbsolutePath() + File.separator
				+ "com.evnenor.phone.boss" + File.separator + "image";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path + File.separator + fileName+ ".jpg";
	}

    /**
     * Checks the required fields first, then network access, and only then builds the multipart
     * body and posts it. A missing field shows one combined message, and no network shows a toast;
     * neither sends anything.
     */
    private void sendAllDataToNet() {
        if (phoneFlag != null && !phoneFlag.equals("") && nameFlag != null && !nameFlag.equals("") && sexFlag != null
                && !sexFlag.equals("")) {

            if (!NetUtils.hasNetwork(getApplicationContext())) {
                ToastUtils.showShort(getApplicationContext(), R.string.no_net);
            } else {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                MultipartEntity multipartEntity = new MultipartEntity();
                Map<String, String> textParams = new HashMap<String, String>();
                textParams.put("branchId", CacheUitls.getString(CustomerEditActivity.this, "branchId", ""));
                textParams.put("userId", CacheUitls.getString(CustomerEditActivity.this, "zxs_id", ""));
                textParams.put("mobile", phoneFlag);
                textParams.put("realName", nameFlag);
                // The label chosen in the sex dialog is mapped to "1" or "2"; any other value
                // leaves the gender part out of the request.
                if (sexFlag.equals("男")) {
                    textParams.put("gender", "1");
                } else if (sexFlag.equals("女")) {
                    textParams.put("gender", "2");
                }
                if (weichatFlag != null && !weichatFlag.equals("")) {
                    textParams.put("tencent", weichatFlag);
                }
				// The photo file is attached as-is. With no path set, the request carries only
				// text parts.
				if (newCapturePhotoPath != null && !newCapturePhotoPath.equals("")) {
					multipartEntity.addPart("photo",new FileBody(new File(newCapturePhotoPath)));
				}
                /**
                 * 循环添加参数
                 */
                if (textParams != null) {
                    // Each text value is added as a UTF-8 part. If the encoding fails, that one
                    // part is skipped and the request is still sent without it.
                    for (Map.Entry<String, String> entry : textParams.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        try {
                            multipartEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                params.setBodyEntity(multipartEntity);

                String addcustomer_url = "https://api.service.example/api/CustomerInfo/addCustomer";
                // 上传网络
                httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, addcustomer_url, params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {

                                super.onStart();
                                mdialog.show();
                            };

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                mdialog.dismiss();
                                ToastUtils.showShort(getApplicationContext(), R.string.error_link);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> response) {
                                mdialog.dismiss();
                                Gson gson = new Gson();
                                LoginErrorBean loginErrorBean = gson.fromJson(response.result, LoginErrorBean.class);
                                // Status 200 reports success to the caller through result code
                                // 1001 and an IsOK extra, placed on the intent that started this
                                // activity. Status 400 maps errorCode 3 to "phone already exists",
                                // 4 to "already a registered member", and anything else to a
                                // generic failure toast.
                                if (loginErrorBean.status == 200) {
                                    ToastUtils.showShort(CustomerEditActivity.this, R.string.success_hander);
                                    Intent intent = getIntent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("IsOK", 1);
                                    intent.putExtras(bundle);
                                    CustomerEditActivity.this.setResult(1001, intent);
                                    CustomerEditActivity.this.finish();
                                } else if (loginErrorBean.status == 400) {
                                    switch (loginErrorBean.error.errorCode) {
                                        case 3:
                                            ToastUtils.showShort(getApplicationContext(), "该手机号已存在");
                                            break;
                                        case 4:
                                            ToastUtils.showShort(getApplicationContext(), "该用户已为注册会员");
                                            break;
                                        default:
                                            ToastUtils.showShort(getApplicationContext(), "提交数据失败");
                                            break;
                                    }
                                } else {
                                    ToastUtils.showShort(getApplicationContext(), "提交数据失败");
                                }

                            }
                        });

            }

        } else {
            ToastUtils.showShort(getApplicationContext(), "姓名，手机号，性别均不能为空");
        }

    }

    /**
     * 选择性别 {@link CustomerEditActivity#SelectCustomerSex}
     */
    private void SelectCustomerSex() {

        // Each option highlights itself and closes the dialog. The label and sexFlag change only
        // after a 200 ms delay, so a save tapped within that window still sees the previous value.
        final Dialog sexDialog = new Dialog(this, R.style.LoadingDialogStyle);
        sexDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialogs_sex_btn, null);
        sexDialog.setContentView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("性别");
        final ImageView iv_sex_man = (ImageView) view.findViewById(R.id.iv_sex_man);
        final ImageView iv_sex_woman = (ImageView) view.findViewById(R.id.iv_sex_woman);

        // 触发事件
        iv_sex_man.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_sex_man.setBackgroundResource(R.drawable.btn_choose_select);
                sexDialog.dismiss();

                // 适应视觉感
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tv_customeredit_sex.setText("男");
                        sexFlag = "男";
                    }
                }, 200);

            }
        });

        iv_sex_woman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_sex_woman.setBackgroundResource(R.drawable.btn_choose_select);
                sexDialog.dismiss();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tv_customeredit_sex.setText("女");
                        sexFlag = "女";
                    }
                }, 200);
            }
        });
        sexDialog.show();
    }

    /**
     * 三个参数接收值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Photo codes form a chain: 1002 (gallery) and 1001 (camera) both lead to cropping under
    	// 1003, and a successful crop is shown in the avatar view. A failed pick or capture only
    	// records RESULT_CANCELED. A failed crop also finishes the activity, which discards the
    	// whole form. The text-field checks below are separate ifs, so they are evaluated whatever
    	// photo code arrived.
    	super.onActivityResult(requestCode, resultCode, data);

    	if(requestCode==1002){
    		if(resultCode == Activity.RESULT_OK){
    			clipPhoto(data.getData());
    			//相册
    		}else{
    			//如果没成功的话
    			CustomerEditActivity.this.setResult(Activity.RESULT_CANCELED);
    		}
    	}else if(requestCode==1001){
    		if(resultCode == Activity.RESULT_OK){
    			//相机
				clipPhoto(Uri.fromFile(new File(newCapturePhotoPath)));
    		}else{
    			//如果没成功的话
    			CustomerEditActivity.this.setResult(Activity.RESULT_CANCELED);
    		}
    	}else if(requestCode == 1003){
    		//剪切
    		if(resultCode == Activity.RESULT_OK){	
    			// newCapturePhotoPath now holds the crop output path written by clipPhoto.
    			ShowInIV(newCapturePhotoPath);
    		}else{
    			//如果没成功的话
    			CustomerEditActivity.this.setResult(Activity.RESULT_CANCELED);
    			this.finish();
    		}
    	}

        // 添加昵称的返回值 {@link CustomerEditActivity#onActivityResult}
        if (requestCode == 1 && resultCode == 1 && data != null) {
            // The nickname screen must return result code 1 with a "Nickname" extra; the phone and
            // WeChat branches below follow the same pattern with codes 2 and 3.
            String nickName = data.getExtras().getString("Nickname");
            tv_customeredit_nickname.setText(nickName);
            nameFlag = nickName;
        }
        // 添加电话的返回值 {@link CustomerEditActivity#onActivityResult}
        if (requestCode == 2 && resultCode == 2 && data != null) {
            String PhoneStr = data.getExtras().getString("Phone");
            tv_customeredit_phone.setText(PhoneStr);
            phoneFlag = PhoneStr;
        }
        // 添加微信的返回值 {@link CustomerEditActivity#onActivityResult}
        if (requestCode == 3 && resultCode == 3 && data != null) {
            String WeiChatStr = data.getExtras().getString("WeiChat");
            tv_customeredit_weichat.setText(WeiChatStr);
            weichatFlag = WeiChatStr;
        }

        // 添加选取照片页面返回的图片
		if (requestCode == 1000 && resultCode == 2002 && data != null) {
			// The chooser returns a finished file path, so this route skips cropping and shows the
			// file straight away.
			newCapturePhotoPath = data.getStringExtra("path");
			ShowInIV(newCapturePhotoPath);
		}
    }
    
    /**
	 * 在头像控件中显示图片
	 */
	private void ShowInIV(String path) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
		// the avatar view is then cleared.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		
		iv_customeredit_photo.setImageBitmap(bitmap);
	}
	
	/**
	 * 剪切照片
	 */
	private void clipPhoto(Uri uri) {
		// Asks the system crop activity for a square selection (aspect 1:1), scaled to 200 x 200
		// pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		// 新建文件用来存放裁剪后的图片
		newCapturePhotoPath = getFileNmae();
		// The crop is written to a new random file, leaving the source image untouched. Its path
		// replaces newCapturePhotoPath before the crop starts, so the 1003 branch can display it.
		intent.putExtra("output", Uri.fromFile(new File(newCapturePhotoPath)));
		startActivityForResult(intent, 1003);
	}
	
    /**
     * Handler of the add-customer upload. It stays null until the first save that passes
     * validation and has network access.
     */
    private HttpHandler<String> httpHandler = null;
    @Override
    protected void onDestroy() {
        // Cancels only a request that has not yet failed, succeeded or been cancelled. A request
        // that has already ended is left alone.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        super.onDestroy();
    }
    /**
     * 禁用当前应用的字体大小
     */
    @Override
    public Resources getResources() {
    	// Replaces the configuration with defaults on every call, which fixes the font scale at 1
    	// so text ignores the system font-size setting. Because it runs each time resources are
    	// requested, every lookup also pays for the configuration update.
    	Resources res = super.getResources();
    	Configuration config = new Configuration();
    	config.setToDefaults();
    	res.updateConfiguration(config, res.getDisplayMetrics());
 
    	return res;
    }
}
