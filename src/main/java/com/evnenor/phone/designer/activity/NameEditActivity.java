/*
 * Lets the designer change their display name. The current name comes in the launching intent's
 * "deName" extra and fills the edit box. Tapping the right-hand title button checks the trimmed
 * text and POSTs it with the cached user id. One progress dialog, created in fillData, is shown
 * when the request starts and dismissed on either outcome. A 200 status writes the new name to the
 * result intent, the application's designer info, shared preferences and the cache, then closes
 * the screen; any other outcome keeps the screen open and shows a toast. onDestroy cancels a
 * request that is still running.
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
import android.widget.EditText;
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
import com.telrivio.library.utils.NetUtils;
import com.telrivio.library.utils.SPUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人页面中设计师的姓名编辑
 */
public class NameEditActivity extends Activity implements View.OnClickListener {

    private ImageButton btn_back;
    private TextView tv_right;
    private TextView tv_title;
    private EditText et_nameedit_revise;
    private String deName;
    private TextView tv_tv3;
    public static final int NAME_OK = 1;
    /**
     * Keeps the most recent request so that onDestroy can cancel it if it has not finished.
     */
    private HttpHandler<String> httpHandler = null;
    private boolean isFirst = true;
    private Dialog mdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nameedit);
        MyApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        // getExtras() must not be null here, so the caller has to supply at least one extra. A
        // missing "deName" gives null, which the EditText shows as empty text.
        deName = intent.getExtras().getString("deName");
        initView();
        // fillData must run before any click can happen, because the request callbacks use the
        // dialog it creates.
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call and the one in onPause form a pair, so MobclickAgent can measure the time
        // spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        btn_back.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("保存");
        tv_title.setText("昵称");
        tv_tv3 = (TextView) findViewById(R.id.tv_tv3);
        tv_tv3.setText("我的姓名：");
        et_nameedit_revise = (EditText) findViewById(R.id.et_nameedit_revise);

        et_nameedit_revise.setText(deName);
    }


    private void fillData() {
        mdialog = DialogUtils.alertProgress(this);
        btn_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        et_nameedit_revise.setText(deName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_right:// 修改
                final String name = et_nameedit_revise.getText().toString().trim();// 获得输入的姓名
                // The length is counted in UTF-16 chars after trimming and must be 2 to 8
                // inclusive. For example, "  Li  " becomes "Li" (2) and passes. "A" fails and,
                // since it is not empty, falls through to the word-count toast below.
                if (!TextUtils.isEmpty(name) && name.length() >= 2 && name.length() <= 8) {
                    // The network is checked before any request is built; without a network the
                    // user only gets the no-network toast.
                    if (NetUtils.hasNetwork(getApplicationContext())) {
                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = new RequestParams();
                        // The user id is read from the cache key "zxs_id". If nothing is cached,
                        // the empty default is sent as is.
                        params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
                        params.addBodyParameter("name", name);

                        String nameedit_url = "http://api.designer-server.example/evnenor/User/appEdit";
                        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, nameedit_url, params,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onStart() {
                                        // The dialog is shown when the request starts and is
                                        // dismissed in both onFailure and onSuccess.
                                        mdialog.show();
                                        super.onStart();
                                    }

                                    @Override
                                    public void onFailure(HttpException exception, String message) {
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
                                        Gson gson = new Gson();
                                        // The reply body is parsed as JSON into LoginErrorBean,
                                        // and only its status field is read.
                                        LoginErrorBean loginErrorBean = gson.fromJson(responseInfo.result,
                                                LoginErrorBean.class);
                                        if (loginErrorBean.status == 200) {
                                            // The starting intent is reused, so the result carries
                                            // its original extras plus the new "Name", delivered
                                            // with result code 2222.
                                            Intent intent = getIntent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("Name", name);
                                            intent.putExtras(bundle);
                                            setResult(2222, intent);
                                            // The new name is copied to the in-memory designer
                                            // info, to shared preferences as "userName" and to the
                                            // cache as "name". Code that reads any of these will
                                            // then see the new value.
                                            MyApplication.getInstance().getDesingnerInfo().setName(name);
                                            SPUtils.putSharePre(NameEditActivity.this, "userName", name);
                                            ToastUtils.showShort(getApplicationContext(), R.string.success_hander);
                                            CacheUitls.putString(getApplicationContext(), "name", name);
                                            finish();
                                        } else {
                                            ToastUtils.showShort(getApplicationContext(), R.string.error_hander);
                                        }
                                    }
                                });
                    } else {
                        ToastUtils.showShort(getApplicationContext(), R.string.no_net);
                    }

                } else {
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showShort(getApplicationContext(), "您输入的姓名为空，请重新输入");
                    } else {
                        ToastUtils.showShort(this, "输入的字数不符合规则");
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {

        // FAILURE, SUCCESS and CANCELLED are the finished states. Only a request that is still
        // waiting or running gets cancelled when the activity goes away.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // Each call resets the resources to a default Configuration, which sets fontScale back to
        // 1. As a result, the system font-size setting does not change this screen's text sizes.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
