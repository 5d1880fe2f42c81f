/*
 * The settings screen offers cache clearing, an update check and logout. The update check runs in
 * a background task: it fetches version JSON, stores a VersionInfo on the application object and
 * posts one MSG_ code to the handler. On the main thread, the handler shows a toast or one of two
 * update dialogs, and those dialogs call download, which reads the APK URL back from the stored
 * VersionInfo. Logout fires a request whose reply is ignored, then clears the chat session, the
 * account and the cached login data locally. The dialog field serves as the progress indicator for
 * both background tasks.
 */
package com.evnenor.phone.designer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.VersionInfo;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.CommonUtils;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.phone.designer.utils.DownloadUtil;
import com.evnenor.phone.designer.utils.MyAsyncTask;
import com.evnenor.phone.designer.utils.StreamUtils;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private TextView tv_title;
    private ImageButton ib_setting_back;
    private TextView tv_setting_logout;

    private TextView tv_mypager_version;

    private LinearLayout ll_mypager_clearcache;
    private LinearLayout ll_mypager_checkupdate;

    private Dialog dialog;
    private HttpHandler<String> httpHandler = null;

    /**
     * These four fields are filled from the last update response: apkCode is compared with the
     * installed version name, and apkForceNum chooses between the optional and the forced update
     * dialog.
     */
    private String apkUrl;
    private String des;
    private String apkCode;
    private int apkForceNum;

    /**
     * Codes posted from doCheckUpdate to the handler. The URL and IO error toasts show the
     * constant's own value as the error number, 30 and 40.
     */
    protected static final int MSG_SHOW_UPDATE = 10;
    protected static final int MSG_NODONE = 20;
    protected static final int MSG_URL_ERROR = 30;
    protected static final int MSG_IO_ERROR = 40;
    protected static final int MSG_JSON_ERROR = 50;
    protected static final int MSG_NET_ERROR = 60;
    protected static final int MSG_FORCE_SHOW_UPDATE = 70;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The result is posted at least two seconds after the check starts, so the user may
            // have left by then; in that case the message is dropped.
            if (isFinishing()) {
                return; // 用户已离开设置界面
            }
            // A message whose what field was never set stays 0, matches no case, and shows
            // nothing.
            switch (msg.what) {
            case MSG_SHOW_UPDATE:
                showUpdateDialog();
                break;
            case MSG_FORCE_SHOW_UPDATE:
                showForceUpdateDialog();
                break;
            case MSG_NET_ERROR:
                // 提示用户
                ToastUtils.showShort(SettingActivity.this, "您的手机网络不给力");
                break;
            case MSG_JSON_ERROR:
                // 提示用户
                ToastUtils.showShort(SettingActivity.this, "错误号:50");
                break;
            case MSG_IO_ERROR:
                // 提示用户
                ToastUtils.showShort(SettingActivity.this, "错误号:40");
                break;
            case MSG_URL_ERROR:
                // 提示用户
                ToastUtils.showShort(SettingActivity.this, "错误号:30");
                break;
            case MSG_NODONE:
                // 提示用户
                ToastUtils.showShort(SettingActivity.this, "当前已经是最新版本");
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_settting);
        initView();
        fillData();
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

    private void fillData() {
        dialog = DialogUtils.alertProgress(this);
        ib_setting_back.setOnClickListener(this);
        ll_mypager_checkupdate.setOnClickListener(this);
        ll_mypager_clearcache.setOnClickListener(this);
        tv_setting_logout.setOnClickListener(this);
        // getVersionName returns null when the package lookup fails, and that case shows the
        // fallback text, as an empty name does.
        String versionName = getVersionName();
        if (versionName != null && !versionName.equals("")) {
            tv_mypager_version.setText(versionName);
        } else {
            tv_mypager_version.setText("版本号获取失败");
        }
    }

    /*
     * 显示(下载)升级对话框
     */
    protected void showUpdateDialog() {

        // This needs a VersionInfo stored by doCheckUpdate with a non-empty description. Each '#'
        // in the description becomes a line break, so "Fix A#Fix B" is shown on two lines.
        if (MyApplication.getInstance().getVersionInfo() != null && !TextUtils.isEmpty(MyApplication.getInstance().getVersionInfo().getDes())) {
            BaseDialogs.showTwoBtnDialog(this, "是否升级到最新版本?", MyApplication.getInstance().getVersionInfo().getDes().replace("#", "\n"), new BaseDialogs.DialogClickListener() {

                @Override
                public void confirm() {
                    download();
                }

                @Override
                public void cancel() {
                    // Cancelling only closes the dialog; nothing is downloaded.
                    return;
                }
            });
        } else {
            ToastUtils.showShort(this, "获取更新数据失败");
        }
    }

    /*
     * 显示(下载)强制升级对话框
     */
    protected void showForceUpdateDialog() {
        // This dialog offers only a confirm action, which starts the download.
        CommonUtils.showDefineDialog(this, "提示：", "该版本必须升级后才可以使用，点击升级。", new CommonUtils.DialogConfirmClickListener() {

            @Override
            public void confirm() {
                download();
            }
        });

    }

    /**
     * 下载安装包
     */
    protected void download() {
        DownloadUtil downloadUtil = new DownloadUtil(this);
        // The download starts only when the stored APK URL is non-empty, and the file is always
        // saved under the fixed name passed below.
        if (MyApplication.getInstance().getVersionInfo().getApkUrl() != null && !MyApplication.getInstance().getVersionInfo().getApkUrl().equals("")) {
            downloadUtil.downloadNewVersion(MyApplication.getInstance().getVersionInfo().getApkUrl(), "SoKuAcdemician.apk");
        }

    }

    private void initView() {
        tv_setting_logout = (TextView) findViewById(R.id.tv_setting_logout);
        tv_mypager_version = (TextView) findViewById(R.id.tv_mypager_version);
        ib_setting_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_setting_back.setVisibility(View.VISIBLE);
        tv_title.setText("设置");
        ll_mypager_clearcache = (LinearLayout) findViewById(R.id.ll_mypager_clearcache);
        ll_mypager_checkupdate = (LinearLayout) findViewById(R.id.ll_mypager_checkupdate);
    }

    /*
     * 清除缓存
     */
    private void doCleanCache() {
        // Shows the progress dialog, clears both the memory and disk caches of the shared
        // ImageLoader in the background, then dismisses the dialog and confirms with a toast. Only
        // that image cache is cleared.
        new MyAsyncTask() {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onPostExecute() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.showShort(SettingActivity.this, "清除缓存完成..");
            }

            @Override
            protected void doInBackgroundExecute() {
                dialog.show();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
            }
        }.execute();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_mypager_clearcache:
            doCleanCache();
            break;
        case R.id.ll_mypager_checkupdate:
            doCheckUpdate();
            break;
        case R.id.tv_setting_logout:
            logout();
            break;
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }

    }

    /*
     * 退出登录
     */
    private void logout() {

        // 清除极光服务器端注册Id
        if (NetUtils.hasNetwork(getApplicationContext())) {
            // The request is sent only when a network is available, and both callbacks are empty.
            // Its result is therefore ignored, and the local cleanup below runs straight away
            // either way.
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
            params.addBodyParameter("type", "3");
            final String cancelregi_url = "http://api.appserver.example/app/User/cleanJpushRegId";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, cancelregi_url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String message) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                }
            });
        }


        // 清除融云服务
        if (RongIM.getInstance() != null) {
            // Chat logout is skipped when RongIM has no instance.
            RongIM.getInstance().logout();
        }
        // 清除账号信息
        MyApplication.getInstance().exitAccount();
        // 清除用户登录自动登录
        CacheUitls.putBoolean(this, "autologin", false);
        // 清除密码
        CacheUitls.putString(this, "login_password", "");


    }

    /*
     * 检查更新
     */
    private void doCheckUpdate() {
        new MyAsyncTask() {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onPostExecute() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void doInBackgroundExecute() {
                dialog.show();
                Message message = Message.obtain();
                // startTime is the base for the minimum two-second duration enforced in the
                // finally block.
                long startTime = System.currentTimeMillis();
                try {
                    String version_url = "https://api.appserver.example/app/ClientVersion/findByClientType";
                    // A GET with an 8-second connect timeout. clientType=101 is passed as a query
                    // parameter.
                    URL url = new URL(version_url + "?clientType=101");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(8000);
                    int code = conn.getResponseCode();
                    // Only HTTP 200 reads the body; any other status code is reported as a network
                    // error.
                    if (code == 200) {
                        InputStream inputStream = conn.getInputStream();
                        String json = StreamUtils.parserInputStream(inputStream);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // All four keys are read with strict getters. A missing key throws
                            // JSONException, which is only printed, and the comparison below still
                            // runs with whatever apkCode and apkForceNum hold.
                            apkCode = jsonObject.getString("version");
                            des = jsonObject.getString("message");
                            apkUrl = jsonObject.getString("url");
                            apkForceNum = jsonObject.getInt("forceUpdate");
                            VersionInfo versionInfo = new VersionInfo(apkCode, des, apkUrl, apkForceNum);
                            // Stored on the application object so showUpdateDialog and download
                            // can read it later on the main thread.
                            MyApplication.getInstance().setVersionInfo(versionInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 是否有新的版本
                        if (getVersionName().equals(apkCode)) {
                            // 版本相同 没有新版本
                            message.what = MSG_NODONE;
                        } else if (apkForceNum == 0) {
                            // 版本不同 显示升级对话框
                            message.what = MSG_SHOW_UPDATE;
                        } else if (apkForceNum == 1) {
                            // 版本不同 显示强制升级对话框
                            message.what = MSG_FORCE_SHOW_UPDATE;
                        }

                    } else {
                        // 网路的问题，，连接失败
                        message.what = MSG_NET_ERROR;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    message.what = MSG_URL_ERROR;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    // A ProtocolException from setRequestMethod is reported with the same code as
                    // a malformed URL, 30.
                    message.what = MSG_URL_ERROR;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Connect timeouts and read failures arrive here as IOException and map to
                    // code 40.
                    message.what = MSG_IO_ERROR;
                } finally {
                    // 检查过程至少持续2秒后再发送结果
                    long endTime = System.currentTimeMillis();
                    // Worked example: if the fetch took 500 ms, dTime is 500, so the thread sleeps
                    // 1500 ms and the result arrives about two seconds after the start. Because
                    // this is a finally block, every outcome is padded and then posted.
                    long dTime = endTime - startTime;
                    if (dTime < 2000) {
                        try {
                            Thread.sleep(2000 - dTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Posting to the handler moves the result from the background task to the main
                    // thread.
                    handler.sendMessage(message);
                }

            }
        }.execute();

    }

    /*
     * 获取版本号
     */
    protected String getVersionName() {
        // 用来管理手机的APK
        PackageManager pm = getPackageManager();
        // The result stays null if the package lookup throws, and fillData handles that case.
        String versionName = null;
        try {
            // Flags of 0 request only the basic package info, which is all that versionName needs.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onDestroy() {
        // Only the logout request is stored in httpHandler. It is cancelled here while it is still
        // pending, meaning its state is not FAILURE, SUCCESS or CANCELLED.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        super.onDestroy();
    }
}
