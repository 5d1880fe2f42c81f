/*
 * Runs the designer's main screen: four bottom tab buttons switch one container between lazily
 * created fragments by hiding every existing fragment and then showing or adding the chosen one.
 * onCreate runs a fixed sequence: find views, bind events (unread badge listeners, an update or
 * re-login dialog picked by the cached "version_update" flag, then the first tab), log in to chat,
 * and start asynchronous fetches of the logo image and the friend list into local storage. The
 * cached "version_update" int is read and written by bindEvent, onResume and showDialogReLogin,
 * and the current activity is kept in a static field exposed through getInstance. QR scans started
 * from the home fragment callback return in onActivityResult and can open a link, a video page or
 * a mirror login request.
 */
package com.evnenor.phone.designer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.db.FriendsDao;
import com.telrivio.library.db.MUser2;
import com.telrivio.library.mclass.ui.VideoDetailsActivity;
import com.telrivio.library.mjj.fragment.FragmentFinder2;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.FriendsBean;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.domain.LogoBean;
import com.evnenor.phone.designer.fragment.FragmentMy;
import com.evnenor.phone.designer.fragment.FragmentNotification2;
import com.evnenor.phone.designer.fragment.newFragmentHome;
import com.evnenor.phone.designer.notification.utils.ChatInit;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.CommonUtils;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.phone.designer.utils.DownloadUtil;
import com.evnenor.phone.designer.utils.FileUtil;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 设计师主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that window;
     * the dialogs, callbacks and cache calls below use it as their context.
     */
    private static MainActivity instance;

    private ImageButton ib_tab1, ib_tab2, ib_tab3, ib_tab4;
    /**
     * The tab button that was clicked last; setButton keeps it disabled so the visible tab cannot
     * be selected again.
     */
    private View currentButton;
    /**
     * Each tab fragment stays null until its tab is first clicked, and is then reused by hiding
     * and showing it.
     */
    private newFragmentHome fragmentHome;
    private FragmentFinder2 fragmentFinder2;
    private FragmentNotification2 fragmentNotification;
    private FragmentMy fragmentMy;
    protected static final String TAG = "MainActivity";
    private Dialog mdialog;
    /**
     * Holds only the most recent request started by cancelRegistration or doLogin, so onDestroy
     * can cancel it if it is still running.
     */
    private HttpHandler<String> httpHandler = null;
    public static final String RELOGIN_ACTION = "relogin";

    /**
     * Kept so showDialogReLogin can dismiss a visible update prompt before it shows the offline
     * notice.
     */
    private Dialog updateDialog;
    private TextView notification_new_message;
    /**
     * Main-thread handler that shows the forced-offline dialog. showDialogReLogin sends message 0
     * to it, and msg.what is not checked. The dialog is built once; later messages only show the
     * stored instance again.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (myLoginDialog == null) {
                myLoginDialog = BaseDialogs.showTwoBtnDialog(instance, "下线通知",
                        "您的账号在另一终端登录，您被迫下线了。如果这不是您本人的操作，那么您的密码可能已经泄露，建议您修改密码。",
                        "退出", "重新登录", false, new BaseDialogs.DialogClickListener() {
                            @Override
                            public void confirm() {
                                // Both dialog actions first end the current chat session. This one
                                // then reconnects using the cached token, while the other action
                                // logs the account out and clears the saved password and
                                // auto-login flag.
                                if (RongIM.getInstance() != null) {
                                    RongIM.getInstance().logout();
                                }
                                ChatInit.init(MainActivity.this, CacheUitls.getString(MainActivity.this, "rongToken", ""));
                            }

                            @Override
                            public void cancel() {
                                if (RongIM.getInstance() != null) {
                                    RongIM.getInstance().logout();
                                }
                                MyApplication.getInstance().exitAccount();
                                CacheUitls.putString(MainActivity.this, "login_password", "");
                                CacheUitls.putBoolean(MainActivity.this, "autologin", false);
                            }
                        });
                // Outside touches are turned off on the first build and again on each later show,
                // so the notice can only be closed with one of its two actions.
                myLoginDialog.setCanceledOnTouchOutside(false);
            } else {
                myLoginDialog.show();
                myLoginDialog.setCanceledOnTouchOutside(false);
            }
        }
    };

    /**
     * Starts the QR scanner with request code 1001, which onActivityResult matches. CLEAR_TOP
     * drops any activities above an existing scanner instance in the task.
     */
    newFragmentHome.HomePagerCallback myPagerCallback = new newFragmentHome.HomePagerCallback() {
        @Override
        public void scanCode() {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1001);
        }
    };

    public static MainActivity getInstance() {

        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView fills the button fields that bindEvent uses, and bindEvent
        // ends by clicking the first tab, so the home fragment is shown before chat and network
        // work begins.
        super.onCreate(savedInstanceState);
        instance = this;
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_content_1);

        initView();
        bindEvent();
        initChat();
        getLogoFromNet();
        getFriendsFromNet();
    }

    /**
     * Reads the logged-in designer's profile from the application. Chat is started only when the
     * token is non-empty, but the user info is set either way; an empty photo becomes
     * Uri.parse(""). setMessageAttachedUserInfo(true) makes the chat library attach this sender
     * info to outgoing messages.
     */
    private void initChat() {
        String rongToken = MyApplication.getInstance().getDesingnerInfo().getRongToken();
        String groupCode = MyApplication.getInstance().getDesingnerInfo().getGroupCode();
        String userId = MyApplication.getInstance().getDesingnerInfo().getUserId();//用户ID
        String branchId = MyApplication.getInstance().getDesingnerInfo().getBranchId();
        String name = MyApplication.getInstance().getDesingnerInfo().getName();
        String photo = MyApplication.getInstance().getDesingnerInfo().getPhoto();
        if (!TextUtils.isEmpty(rongToken)) {
            ChatInit.init(this, rongToken);
        } else {
            ToastUtils.showShort(getApplicationContext(), "融云token值为空");
        }

        ChatInit.setUserInfo(groupCode, userId, "2", branchId, name, photo);
        ChatInit.refreshUserInfo(new UserInfo(userId, name, Uri.parse(TextUtils.isEmpty(photo) ? "" : photo)));
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, name, Uri.parse(TextUtils.isEmpty(photo) ? "" : photo)));
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * Only runs with a network connection. pageSize 999 asks for the whole friend list in a single
     * page, and a successful response is written to the local friends table.
     */
    private void getFriendsFromNet() {
        if (NetUtils.hasNetwork(MainActivity.this)) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", CacheUitls.getString(instance, "zxs_id", ""));
            params.addBodyParameter("pageSize", "999");
            String get_friend_url = "http://api.server.example/evnenor/Friend/findFriends2";
            httpUtils.send(HttpRequest.HttpMethod.POST, get_friend_url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(msg);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Gson gson = new Gson();
                            FriendsBean friendsBean = gson.fromJson(responseInfo.result, FriendsBean.class);
                            // Each layer is checked: an unparsable body, a status other than 200
                            // or a missing data block means nothing is stored.
                            if (friendsBean != null && friendsBean.status == 200 && friendsBean.data != null) {
                                List<MUser2> mlist = friendsBean.data.pageItems;
                                if (mlist != null) {
                                    FriendsDao dao = new FriendsDao(instance);
                                    // The cast depends on Gson filling a List field with an
                                    // ArrayList, which it does by default.
                                    dao.insertListData((ArrayList<MUser2>) mlist, 0);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so the analytics library can measure the
        // session.
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches the logo address, caches it under "logo_picAddress" even when it is empty, and
     * downloads the image only if it is not already stored in the external cache directory.
     */
    private void getLogoFromNet() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
        String logo_url = "http://api.server.example/evnenor/HairLogo/findUserPic";
        httpUtils.send(HttpRequest.HttpMethod.POST, logo_url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        final LogoBean logoBean = gson.fromJson(responseInfo.result, LogoBean.class);
                        if (logoBean != null && logoBean.status == 200 && logoBean.data != null &&
                                logoBean.data.picAddress != null) {
                            final String picAddress = logoBean.data.picAddress;
                            CacheUitls.putString(instance, "logo_picAddress", picAddress);
                            if (!TextUtils.isEmpty(picAddress)) {
                                // The file name is the MD5-based name of the address, so the same
                                // logo URL always maps to one file and the existence check stops a
                                // repeat download.
                                File picFile = new File(getExternalCacheDir(), new Md5FileNameGenerator().generate(picAddress));
                                if (!picFile.exists()) {
                                    ImageLoader.getInstance().loadImage(picAddress, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            // The name is computed again inside the callback from
                                            // the captured address, so the check and the write use
                                            // the same path.
                                            File picFile = new File(getExternalCacheDir(), new Md5FileNameGenerator().generate(picAddress));
                                            if (picFile != null) {
                                                FileOutputStream fos = null;
                                                try {
                                                    fos = new FileOutputStream(picFile);
                                                    // Stored as a JPEG at quality 100. A file that
                                                    // cannot be opened is skipped without any message,
                                                    // and the stream is closed in every case.
                                                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                } catch (FileNotFoundException e) {
                                                } finally {
                                                    FileUtil.closeQuietly(fos);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }

    private void initView() {
        ib_tab1 = (ImageButton) findViewById(R.id.ib_tab1);
        ib_tab2 = (ImageButton) findViewById(R.id.ib_tab2);
        ib_tab3 = (ImageButton) findViewById(R.id.ib_tab3);
        ib_tab4 = (ImageButton) findViewById(R.id.ib_tab4);
        notification_new_message = (TextView) findViewById(R.id.notification_new_message);
    }

    /**
     * Dismisses any update prompt and resets "version_update" to 0 so the next onResume does not
     * trigger this again. The dialog is then shown through the handler.
     */
    public void showDialogReLogin() {
        if (!isFinishing()) {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            CacheUitls.putInt(this, "version_update", 0);
            handler.sendEmptyMessage(0);
        } else {
            // Runs when the activity is finishing, and then no dialog is attempted.
            ToastUtils.showShort(this, "MainActivity已消失");
        }
    }

    /**
     * The unread listeners are registered 500 ms later rather than at once, which gives the chat
     * connection started in onCreate time to begin. The progress dialog is created here but shown
     * only by doLogin.
     */
    private void bindEvent() {
        final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE};
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mPublicServiceCountListener, Conversation.ConversationType.APP_PUBLIC_SERVICE);
            }
        }, 500);
        if (!instance.isFinishing()) {
            mdialog = DialogUtils.alertProgress(this);
        }
        // The cached flag picks the startup prompt: 1 offers an optional update, 2 forces an
        // update, 3 shows the offline notice, and any other value shows nothing.
        switch (CacheUitls.getInt(getApplicationContext(), "version_update", 0)) {

            case 1:
                showUpdateDialog();
                break;
            case 2:
                showForceUpdateDialog();
                break;
            case 3:
                showDialogReLogin();
                break;
            default:
                break;
        }


        ib_tab1.setOnClickListener(this);
        ib_tab2.setOnClickListener(this);
        ib_tab3.setOnClickListener(this);
        ib_tab4.setOnClickListener(this);
        // Selects the home tab in code, which runs onClick and adds the first fragment.
        ib_tab1.performClick();
    }

    /**
     * Updates the unread badge: a count below 1 hides it, 1 to 99 shows the number (for example 7
     * shows "7"), and anything above 99 (for example 150) shows an ellipsis instead.
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            if (count < 1) {
                notification_new_message.setVisibility(View.GONE);
            } else if (count <= 99) {
                notification_new_message.setVisibility(View.VISIBLE);
                notification_new_message.setText(count + "");
            } else if (count > 99) {
                notification_new_message.setVisibility(View.VISIBLE);
                notification_new_message.setText("···");
            }
        }
    };
    /**
     * Registered for app public-service conversations, but its callback leaves the badge
     * unchanged.
     */
    public RongIM.OnReceiveUnreadCountChangedListener mPublicServiceCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
        }
    };

    /**
     * Offers only a single confirm action, which starts the APK download.
     */
    private void showForceUpdateDialog() {
        CommonUtils.showDefineDialog(this, "提示：", "该版本必须升级后才可以使用，点击升级。", new CommonUtils.DialogConfirmClickListener() {
            @Override
            public void confirm() {
                download();
            }
        });
    }

    /**
     * Downloads the APK from the URL in the cached version info, saving it under a fixed file
     * name. Nothing happens when that URL is empty.
     */
    protected void download() {
        DownloadUtil downloadUtil = new DownloadUtil(this);
        if (downloadUtil != null && MyApplication.getInstance() != null &&
                !TextUtils.isEmpty(MyApplication.getInstance().getVersionInfo().getApkUrl())) {
            downloadUtil.downloadNewVersion(MyApplication.getInstance().getVersionInfo().getApkUrl(), "SoKuAcdemician.apk");
        }

    }

    private void showUpdateDialog() {
        // The optional prompt is shown only when a non-empty description exists. '#' in it becomes
        // a line break, so "Fix A#Fix B" is shown on two lines.
        if (MyApplication.getInstance().getVersionInfo() != null && MyApplication.getInstance().getVersionInfo().getDes() != null && !MyApplication.getInstance().getVersionInfo().getDes().equals("")) {
            updateDialog = BaseDialogs.showTwoBtnDialog(instance,
                    "是否升级到最新版本?", MyApplication.getInstance().getVersionInfo().getDes().replace("#", "\n"), "下次再说", "立刻更新", false, new BaseDialogs.DialogClickListener() {
                        @Override
                        public void confirm() {
                            download();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Every existing fragment is hidden inside one transaction before the target is shown or
        // added, so at most one tab's fragment is visible after the commit.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        setButton(v);
        hideFragment(ft);
        switch (v.getId()) {
            case R.id.ib_tab1:
                if (fragmentHome == null) {
                    fragmentHome = new newFragmentHome();
                    ft.add(R.id.fl_content, fragmentHome, TAG);
                } else {
                    ft.show(fragmentHome);
                }
                break;
            case R.id.ib_tab2:
                // The chat tab opens only when a chat token is cached. Without one, all fragments
                // stay hidden and the container is empty, although the button still counts as
                // selected.
                if (!TextUtils.isEmpty(CacheUitls.getString(this, "rongToken", ""))) {
                    if (fragmentNotification == null) {
                        fragmentNotification = new FragmentNotification2();
                        ft.add(R.id.fl_content, fragmentNotification, TAG);
                    } else {
                        ft.show(fragmentNotification);
                    }
                }
                break;

            case R.id.ib_tab3:
                if (fragmentFinder2 == null) {
                    fragmentFinder2 = new FragmentFinder2();
                    ft.add(R.id.fl_content, fragmentFinder2, TAG);
                } else {
                    ft.show(fragmentFinder2);
                }
                break;
            case R.id.ib_tab4:
                if (fragmentMy == null) {
                    fragmentMy = new FragmentMy();
                    ft.add(R.id.fl_content, fragmentMy, TAG);
                } else {
                    ft.show(fragmentMy);
                }
                break;
        }
        ft.commit();
    }

    /**
     * 隐藏所有fragment
     *
     * @param ft
     */
    private void hideFragment(FragmentTransaction ft) {
        if (fragmentHome != null) {
            ft.hide(fragmentHome);
        }
        if (fragmentNotification != null) {
            ft.hide(fragmentNotification);
        }
        if (fragmentFinder2 != null) {
            ft.hide(fragmentFinder2);
        }
        if (fragmentMy != null) {
            ft.hide(fragmentMy);
        }
    }

    /**
     * Re-enables the previous button and disables the clicked one. Switching from tab1 to tab3
     * enables tab1 and disables tab3, while clicking the current tab again leaves it disabled.
     */
    private void setButton(View v) {
        if (currentButton != null && currentButton.getId() != v.getId()) {
            currentButton.setEnabled(true);
        }
        v.setEnabled(false);
        currentButton = v;

    }

    /**
     * The body is empty and super is not called, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        // Only the first back-press event, with repeat count 0, shows the exit prompt. Returning
        // true stops the default back handling, so the activity is not closed directly. Other keys
        // return false and do not reach the superclass handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            BaseDialogs.showTwoBtnDialog(instance, "退出应用",
                    "确定要退出应用吗", new BaseDialogs.DialogClickListener() {
                        @Override
                        public void confirm() {
                            // Confirming exits the app through the application object and then
                            // logs out of chat.
                            MyApplication.getInstance().exitApp();
                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().logout();
                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    });
            handled = true;
        }

        return handled;
    }

    /**
     * Posts the current user id with type "3" and only prints the outcome. The handler is kept so
     * onDestroy can cancel it.
     */
    protected void cancelRegistration() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", CacheUitls.getString(instance,
                "zxs_id", ""));
        params.addBodyParameter("type", "3");

        String cancelregi_url = "http://api.server.example/evnenor/User/cleanJpushRegId";
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, cancelregi_url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        System.out.println(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getExtras().getString("result");
                if (!result.contains("http://") && !result.contains("https://")) {
                    final String[] strArr = result.split(",");
                    // Example: "<tag>,4,123" opens the video page with contentID "123".
                    // "<tag>,1,abc" asks for confirmation and then calls doLogin("abc"). A second
                    // field of "0" reports a role error. Any other second field, or a different
                    // first field, does nothing.
                    if (strArr.length == 3) {
                        if (strArr[0].equals("telrivio")) {
                            if (strArr[1].equals("0")) {
                                ToastUtils.showLong(getApplicationContext(), "扫码角色错误，请重新扫码！！");
                            } else if (strArr[1].equals("1")) {
                                BaseDialogs.showTwoBtnDialog(instance, "温馨提示", "是否确认登录镜台？", new BaseDialogs.DialogClickListener() {
                                    @Override
                                    public void confirm() {
                                        doLogin(strArr[2]);
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });
                            } else if (strArr[1].equals("4")) {
                                Intent intent = new Intent(this, VideoDetailsActivity.class);
                                intent.putExtra("contentID", strArr[2]);
                                startActivity(intent);
                            }
                        }
                    } else {
                            // Shown only when the split does not give exactly three fields.
                            ToastUtils.showShort(getApplicationContext(), "获取数据失败");
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(result);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Asks the server to log this designer in to the scanned mirror, using the group, branch and
     * user ids cached at login. The progress dialog from bindEvent is shown when the request
     * starts and dismissed on both failure and success.
     */
    private void doLogin(String mirrorUserId) {
        if (!NetUtils.hasNetwork(getApplicationContext())) {
            ToastUtils.showShort(getApplicationContext(), R.string.no_net);
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("groupCode", CacheUitls.getString(this, "user_groupCode", ""));
            params.addBodyParameter("type", "1");
            params.addBodyParameter("designerBranchId", CacheUitls.getString(this, "branchId", ""));
            params.addBodyParameter("designerUserId", CacheUitls.getString(this, "zxs_id", ""));
            params.addBodyParameter("mirrorUserId", mirrorUserId);
            String mirror_login_url = "http://api.server.example/evnenor/User/appQrCodeLogin";
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, mirror_login_url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            mdialog.show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showShort(getApplicationContext(), R.string.error_link);
                            mdialog.dismiss();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            mdialog.dismiss();
                            Gson gson = new Gson();
                            LoginErrorBean errorBean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
                            // Status 200 means success. Status 400 with error code 11 means this
                            // designer is already logged in to that mirror, and any other 400 code
                            // is a general failure. Any other status, or a 400 without an error
                            // object, shows the data-error message.
                            if (errorBean.status == 200) {
                                ToastUtils.showLong(getApplicationContext(), "登录镜台成功");
                            } else if (errorBean.status == 400 && errorBean.error != null) {
                                int errorcode = errorBean.error.errorCode;
                                switch (errorcode) {
                                    case 11:
                                        ToastUtils.showLong(getApplicationContext(), "您已登录该镜台，不需再次登录");
                                        break;
                                    default:
                                        ToastUtils.showLong(getApplicationContext(), "登录镜台失败");
                                        break;
                                }
                            } else {
                                ToastUtils.showShort(getApplicationContext(), R.string.error_data);
                            }
                        }
                    });
        }
    }

    private Dialog myLoginDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // "IsMainActivity" is set true in onResume and false in onStop and onDestroy, so it
        // reflects whether this screen is in the foreground.
        CacheUitls.putBoolean(this, "IsMainActivity", false);
        // The request is cancelled only when it has not reached a final state (failure, success or
        // cancelled).
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        instance = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        CacheUitls.putBoolean(this, "IsMainActivity", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        CacheUitls.putBoolean(this, "IsMainActivity", true);
        // A re-login flag of 3 saved while the screen was away is handled on return.
        // showDialogReLogin resets it to 0, so the notice appears only once.
        if (CacheUitls.getInt(this, "version_update", 0) == 3) {
            showDialogReLogin();
        }
        // Reconnects with the cached token only when the chat singleton or its client is missing.
        // All three connect callbacks are empty, so the result is not reported.
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null)
            RongIM.connect(CacheUitls.getString(instance, "rongToken", ""), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
    }

    @Override
    public Resources getResources() {//还原字体大小
        // Replaces the resource configuration with defaults, including a font scale of 1, on every
        // call, so the system font-size setting does not change this screen's text.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
