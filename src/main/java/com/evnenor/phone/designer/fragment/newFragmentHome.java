/*
 * Shows a home screen for the signed-in designer, with photo, name, level and branch title read
 * from the MyApplication designer info, and sends taps on its tiles to other activities.
 * onCreateView inflates the layout, initUI looks up the views and builds the image options, and
 * bindEvent wires clicks and fills the profile the first time; onResume fills it again. The scan
 * button starts a capture activity for a result. onActivityResult opens http(s) results in a
 * viewer, or parses a three-part comma-separated payload that can start a confirmed mirror login
 * POST in doLogin or open video details.
 */
package com.evnenor.phone.designer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrivio.library.gallery.ui.EleGalleryUI;
import com.telrivio.library.mclass.ui.NewMyClassActivity;
import com.telrivio.library.mclass.ui.VideoDetailsActivity;
import com.telrivio.library.mjj.ui.MJJHomeActivity;
import com.telrivio.library.utils.BaseDialogs;
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.ToastUtils;
import com.telrivio.library.view.RoundedImageView;
import com.evnenor.phone.designer.activity.MipcaActivityCapture;
import com.evnenor.phone.designer.activity.MyCustomerActivity;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.buyhair.NewMyHairshopActivity;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Serves as its own click listener for every tile and the scan button, and onClick dispatches on
 * the view id.
 */
public class newFragmentHome extends Fragment implements View.OnClickListener {

    private View mBaseView;
    private Context mContext;
    /**
     * Built in initUI and read by update, so initUI must run before any update call.
     */
    private DisplayImageOptions mOptions;
    /**
     * Progress dialog created once in initUI; each login request shows it in onStart and dismisses
     * it in onFailure or onSuccess.
     */
    private Dialog mdialog;
    private HttpHandler<String> httpHandler = null;

    private TextView tv_title;
    private ImageButton ib_home_scan;


    private RoundedImageView iv_designer_photo;
    private ImageView iv_home_backg;
    private TextView tv_homepager_designer_name;
    private TextView tv_homepager_designer_level;
    private TextView tv_homepager_designer_bookstate_number;
    private TextView tv_homepager_customer_number;
    private TextView tv_homepager_total_number;
    /**
     * Some tiles are TextViews and others LinearLayouts, and initUI casts findViewById results to
     * these types, so they must match the views declared in the layout.
     */
    private TextView ll_designer_mybookstate;
    private LinearLayout ll_designer_hairshop;
    private TextView ll_designer_mycustomer;
    private LinearLayout ll_designer_myclass;
    private LinearLayout ll_designer_mygoodlevel;
    private TextView ll_designer_mygoodexper;
    private LinearLayout ll_designer_myactivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mContext is set only when an activity is attached; the click, scan-result and login code
        // all use it for intents, toasts and the dialog.
        if (getActivity() != null) {
            mContext = getActivity();
        }

        // Inflated with a null parent, so the container's layout params are not applied here and
        // the framework attaches the returned view itself.
        mBaseView = inflater.inflate(R.layout.new_fragmenthome_ui,
                null);

        // Order matters: bindEvent registers listeners on fields that initUI assigns, then calls
        // update, which needs mOptions and the profile views.
        initUI();
        bindEvent();
        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up designer info that changed while another screen,
        // such as one launched from this fragment, was in front.
        update();
    }

    /**
     * Fills photo, name and level from the designer info, or falls back to the default icon and
     * placeholder text when the application or its designer info is null.
     */
    private void update() {
        if (MyApplication.getInstance() != null && MyApplication.getInstance().getDesingnerInfo() != null) {
            //背景图片
            if (!TextUtils.isEmpty(MyApplication.getInstance().getDesingnerInfo().getPhoto())) {
                // The image loads asynchronously; mOptions shows icon_pic while loading, for an
                // empty URI and on failure.
                ImageLoader.getInstance().displayImage(MyApplication.getInstance().getDesingnerInfo().getPhoto(), iv_designer_photo, mOptions);
                iv_home_backg.setImageResource(R.drawable.logo_default);


            } else {
                iv_designer_photo.setImageResource(R.drawable.icon_pic);
                iv_home_backg.setImageResource(R.drawable.logo_default);
            }
            tv_homepager_designer_name.setText(MyApplication.getInstance().getDesingnerInfo().getName());
            tv_homepager_designer_level.setText(MyApplication.getInstance().getDesingnerInfo().getLevel());

        } else {
            // This fallback branch leaves the background image untouched, so it keeps whatever the
            // layout or an earlier update set.
            iv_designer_photo.setImageResource(R.drawable.icon_pic);
            tv_homepager_designer_name.setText("造型师");
            tv_homepager_designer_level.setText("暂无级别");
        }
    }

    private void initUI() {
        // 初始化imageloader
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_pic)
                .showImageOnLoading(R.drawable.icon_pic)
                .showImageOnFail(R.drawable.icon_pic).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // Dialog is built once here and reused by every doLogin call.
        mdialog = DialogUtils.alertProgress(getActivity());

        tv_title = (TextView) mBaseView.findViewById(R.id.tv_title);
        ib_home_scan = (ImageButton) mBaseView.findViewById(R.id.btn_right1);
        // The shared title-bar button btn_right1 is turned into the scan button by making it
        // visible and giving it the scan icon; onClick matches it by that id.
        ib_home_scan.setVisibility(View.VISIBLE);
        ib_home_scan.setImageResource(R.drawable.new_home_scan);
        // The title is set only when the view is created, unlike the profile fields refreshed in
        // update; a missing designer info or an empty branch name both give the fallback title.
        if (MyApplication.getInstance() != null && MyApplication.getInstance().getDesingnerInfo() != null) {
            String branchName = MyApplication.getInstance().getDesingnerInfo().getBranchName();// 门店名称
            if (!TextUtils.isEmpty(branchName)) {
                tv_title.setText(branchName);
            } else {
                tv_title.setText("门店");
            }
        } else {
            tv_title.setText("门店");
        }

        iv_designer_photo = (RoundedImageView) mBaseView.findViewById(R.id.iv_designer_photo);
        tv_homepager_designer_name = (TextView) mBaseView.findViewById(R.id.tv_homepager_designer_name);
        tv_homepager_designer_level = (TextView) mBaseView.findViewById(R.id.tv_homepager_designer_level);

        tv_homepager_designer_bookstate_number = (TextView) mBaseView.findViewById(R.id.tv_homepager_designer_bookstate_number);
        ll_designer_mybookstate = (TextView) mBaseView.findViewById(R.id.ll_designer_mybookstate);
        ll_designer_hairshop = (LinearLayout) mBaseView.findViewById(R.id.ll_designer_hairshop);
        ll_designer_mycustomer = (TextView) mBaseView.findViewById(R.id.ll_designer_mycustomer);
        ll_designer_myclass = (LinearLayout) mBaseView.findViewById(R.id.ll_designer_myclass);
        ll_designer_mygoodlevel = (LinearLayout) mBaseView.findViewById(R.id.ll_designer_mygoodlevel);
        ll_designer_mygoodexper = (TextView) mBaseView.findViewById(R.id.ll_designer_mygoodexper);
        ll_designer_myactivity = (LinearLayout) mBaseView.findViewById(R.id.ll_designer_myactivity);
        iv_home_backg = (ImageView) mBaseView.findViewById(R.id.iv_home_backg);
    }

    private void bindEvent() {
        ll_designer_mybookstate.setOnClickListener(this);
        ll_designer_hairshop.setOnClickListener(this);
        ll_designer_mycustomer.setOnClickListener(this);
        ll_designer_myclass.setOnClickListener(this);
        ll_designer_mygoodlevel.setOnClickListener(this);
        ll_designer_mygoodexper.setOnClickListener(this);
        ll_designer_myactivity.setOnClickListener(this);
        ib_home_scan.setOnClickListener(this);
        // First fill of the profile; onResume calls update again, so on first display it runs
        // twice.
        update();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case here fall through with no action.
        switch (v.getId()) {
            case R.id.btn_right1:    //扫码
                doScanCode();
                break;
            case R.id.ll_designer_myclass:    //我的课程
                mContext.startActivity(new Intent(mContext, NewMyClassActivity.class));
                break;
            case R.id.ll_designer_mygoodlevel:
                mContext.startActivity(new Intent(mContext, MJJHomeActivity.class));
                break;
            case R.id.ll_designer_mygoodexper:    //我的好经验
                startActivity(new Intent(mContext, EleGalleryUI.class));
                break;
            case R.id.ll_designer_hairshop:
                mContext.startActivity(new Intent(mContext, NewMyHairshopActivity.class));
                break;
            case R.id.ll_designer_myactivity:
                // This tile shows a toast instead of opening a screen.
                ToastUtils.showShort(mContext, "功能正在建设中...");
                break;
            case R.id.ll_designer_mycustomer:    //我的客户
                mContext.startActivity(new Intent(mContext, MyCustomerActivity.class));
                break;
        }
    }

    /**
     * 扫码
     */
    private void doScanCode() {
        Intent intent = new Intent();
        intent.setClass(mContext,
                MipcaActivityCapture.class);// 打开扫描界面扫描条形码或二维码
        // CLEAR_TOP: if the capture activity is already in the task, the activities above it are
        // finished and it is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Started from the fragment so the result returns to this fragment's onActivityResult; the
        // request code must equal the 1001 checked there.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of the scan request are handled; a cancelled scan or any other
        // request code is ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            final Bundle bundle = data.getExtras();
            final String result = bundle.getString("result");
            if (!result.contains("http://") && !result.contains("https://")) {
                // Example: "telrivio,1,abc" splits into ["telrivio","1","abc"] and, after the user
                // confirms, calls doLogin("abc"); "telrivio,4,xyz" opens VideoDetailsActivity with
                // contentID "xyz". Three parts with another prefix or another role value do
                // nothing.
                final String strArr[] = result.split(",");
                // split drops trailing empty strings, so "telrivio,4," yields two parts and
                // reaches the failure toast below, as does any result with more or fewer than
                // three parts.
                if (strArr.length == 3) {
                    if (strArr[0].equals("telrivio")) {
                        if (strArr[1].equals("0")) {
                            ToastUtils.showLong(mContext, "扫码角色错误，请重新扫码！！");
                        } else if (strArr[1].equals("1")) {    //造型师扫码登录
                            // mContext came from getActivity, so the cast to Activity holds while
                            // the fragment is attached.
                            BaseDialogs.showTwoBtnDialog((Activity) mContext, "温馨提示", "是否确认登录镜台？", new BaseDialogs.DialogClickListener() {

                                @Override
                                public void confirm() {
                                    // The third payload part is sent as the mirror user id.
                                    doLogin(strArr[2]);
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                        } else if (strArr[1].equals("4")) {    //扫码查看节目详情
                            if (TextUtils.isEmpty(strArr[2])) {   //contentID为空时
                                ToastUtils.showShort(mContext, "节目编码无效,请确认后重试");
                            } else {
                                Intent intent = new Intent(mContext, VideoDetailsActivity.class);
                                intent.putExtra("contentID", strArr[2]);
                                startActivity(intent);
                            }

                        }
                    }
                } else {
                    ToastUtils.showShort(mContext, "获取数据失败");
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The whole scan result is used as the URI, unchanged.
                Uri content_url = Uri.parse(result);
                intent.setData(content_url);
                startActivity(intent);
            }
        }
    }

    public interface HomePagerCallback {
        void scanCode();
    }

    /**
     * Checks the network first and returns with a toast when it is absent. Otherwise it POSTs a
     * form with the cached group code, branch id and designer id (empty strings when not cached),
     * type "1", and the scanned mirror id.
     */
    private void doLogin(String mirrorUserId) {
        if (!NetUtils.hasNetwork(mContext)) {
            ToastUtils.showShort(mContext, R.string.no_net);
            return;
        }
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addBodyParameter("groupCode", CacheUitls.getString(mContext, "user_groupCode", ""));
        params.addBodyParameter("type", "1");
        params.addBodyParameter("designerBranchId", CacheUitls.getString(mContext, "branchId", ""));
        params.addBodyParameter("designerUserId", CacheUitls.getString(mContext, "zxs_id", ""));
        params.addBodyParameter("mirrorUserId", mirrorUserId);

        String mirror_login_url = "http://api.mirror-service.example/evnenor/User/appQrCodeLogin";

        // The returned handler is kept in httpHandler; xUtils invokes onStart before sending, then
        // exactly one of onFailure or onSuccess.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, mirror_login_url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        mdialog.show();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // Transport failure: only the generic link-error toast is shown, with no
                        // retry.
                        ToastUtils.showShort(mContext, R.string.error_link);
                        mdialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result);
                        mdialog.dismiss();
                        Gson gson = new Gson();
                        // Example: status 200 gives the success toast; status 400 with an error
                        // body whose errorCode is 11 gives the already-logged-in toast, and any
                        // other code gives the generic failure toast. Any other status, or 400
                        // without an error body, shows the error_data string.
                        LoginErrorBean errorBean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
                        if (errorBean.status == 200) {
                            ToastUtils.showLong(mContext, "登录镜台成功");
                        } else if (errorBean.status == 400 && errorBean.error != null) {
                            int errorcode = errorBean.error.errorCode;
                            switch (errorcode) {
                                case 11:
                                    ToastUtils.showLong(mContext, "您已登录该镜台，不需再次登录");
                                    break;

                                default:
                                    ToastUtils.showLong(mContext, "登录镜台失败");
                                    break;
                            }

                        } else {
                            ToastUtils.showShort(mContext, R.string.error_data);
                        }
                    }

                });
    }

}
