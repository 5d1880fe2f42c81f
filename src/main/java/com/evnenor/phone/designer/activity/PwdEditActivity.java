/*
 * Lets a logged-in user change their password. On a tap of the right-hand title text, three masked
 * fields are checked locally, then a POST is sent and its JSON reply decides the outcome. The old
 * password is compared with the one cached under "login_password". On success that cache entry is
 * overwritten with the new password, so the next change is checked against it. A progress dialog
 * built in fillData covers the request, and the HttpHandler kept in a field lets onDestroy cancel
 * a request that is still running.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码界面
 */
public class PwdEditActivity extends Activity implements View.OnClickListener {
    private TextView tv_title;
    private EditText et_pwdedit_newpwd;
    private EditText et_pwdedit_confirm_newpwd;
    private EditText et_pwdedit_oldpwd;
    private TextView tv_right;
    private ImageButton ib_pwdedit;

    private String designerUserId;
    private Dialog mdialog;// 加载框
    /**
     * Holds the most recent submit request so onDestroy can cancel it; it stays null until the
     * first submit passes validation.
     */
    private HttpHandler<String> httpHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwdedit);
        MyApplication.getInstance().addActivity(this);
        // initView must run before fillData, because fillData attaches listeners to views that
        // initView looks up.
        initView();
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause so the analytics library can time
        // the visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        ib_pwdedit = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);

        ib_pwdedit.setVisibility(View.VISIBLE);
        tv_title.setText("修改密码");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("完成");

        et_pwdedit_newpwd = (EditText) findViewById(R.id.et_pwdedit_newpwd);
        et_pwdedit_confirm_newpwd = (EditText) findViewById(R.id.et_pwdedit_confirm_newpwd);
        et_pwdedit_oldpwd = (EditText) findViewById(R.id.et_pwdedit_oldpwd);
        // Masking all three fields shows dots instead of the typed characters, whatever input type
        // the layout sets.
        et_pwdedit_oldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_pwdedit_newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_pwdedit_confirm_newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void fillData() {
        // One dialog is built here and reused for every submit: it is shown in onStart and
        // dismissed in both onFailure and onSuccess.
        mdialog = DialogUtils.alertProgress(this);
        ib_pwdedit.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.tv_right:
            // Trimming makes whitespace-only input count as empty: "   " becomes "" and fails the
            // first check below.
            String oldPwd = et_pwdedit_oldpwd.getText().toString().trim();
            final String newPwd = et_pwdedit_newpwd.getText().toString().trim();
            String confirmPwd = et_pwdedit_confirm_newpwd.getText().toString().trim();

            // The checks run in this order (empty field, wrong old password, mismatched new
            // passwords), and the first one that fails shows its toast and breaks out of the
            // switch without sending anything.
            if (newPwd.equals("") || confirmPwd.equals("") || oldPwd.equals("")) {
                Toast.makeText(getApplicationContext(), "旧密码或者新密码或者确认密码不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            // If no password is cached, the default "" can never equal a non-empty oldPwd, so the
            // change is refused.
            if (!oldPwd.equals(CacheUitls.getString(getApplicationContext(), "login_password", ""))) {
                Toast.makeText(getApplicationContext(), "旧密码输入错误", Toast.LENGTH_SHORT).show();
                break;
            }
            if (!confirmPwd.equals(newPwd)) {
                Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                break;
            }
            // 提交
            if (NetUtils.hasNetwork(getApplicationContext())) {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                // The user id comes from the "zxs_id" cache entry and is sent as an empty string
                // when it is missing; role is always "2".
                params.addBodyParameter("userId", CacheUitls.getString(this, "zxs_id", ""));
                params.addBodyParameter("role", "2");
                // The cached value is sent rather than the typed one; the two are equal here
                // because the check above passed. Likewise confirmPwd equals newPwd after the
                // mismatch check.
                params.addBodyParameter("oldPassword", CacheUitls.getString(this, "login_password", ""));
                params.addBodyParameter("newPassword", confirmPwd);
                final String pwdedit_url = "https://api.appserver.example/app/User/appEditPassword";
                httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, pwdedit_url, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        mdialog.show();
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        ToastUtils.showShort(PwdEditActivity.this, "提交失败，请检查网址");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        Gson gson = new Gson();
                        LoginErrorBean loginErrorBean = null;
                        try {
                            // A body that is not JSON leaves loginErrorBean null, which sends
                            // control to the generic failure toast below.
                            loginErrorBean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
                        } catch (JsonSyntaxException e) {
                            // 返回的不是json,按修改失败处理
                        }
                        // Only a status of 200 inside the JSON body counts as success; a delivered
                        // HTTP response alone does not.
                        if (loginErrorBean != null && loginErrorBean.status == 200) {
                            // newPwd is final so this callback can capture it. Caching it keeps
                            // the old-password check in step with the server.
                            CacheUitls.putString(getApplicationContext(), "login_password", newPwd);
                            ToastUtils.showShort(PwdEditActivity.this, "密码修改成功");
                            finish();
                        } else {
                            // A missing bean or error object maps to 0, which falls to the default
                            // branch. For example, a body of {"status":500} with no error shows
                            // the generic failure message.
                            switch (loginErrorBean == null || loginErrorBean.error == null ? 0 : loginErrorBean.error.errorCode) {
                            case 1:
                                ToastUtils.showShort(getApplicationContext(), "无效的集团编码");
                                break;
                            case 2:
                                ToastUtils.showShort(getApplicationContext(), "账号不存在");
                                break;
                            case 3:
                                ToastUtils.showShort(getApplicationContext(), "密码错误");
                                break;
                            case 4:
                                ToastUtils.showShort(getApplicationContext(), "角色类型错误");
                                break;
                            case 5:
                                ToastUtils.showShort(getApplicationContext(), "角色类型不存在");
                                break;
                            default:
                                ToastUtils.showShort(getApplicationContext(), "密码修改失败");
                                break;
                            }
                        }

                    }
                });
            } else {
                ToastUtils.showShort(this, "暂无网络连接 ");
            }

            break;
        default:
            break;
        }

    }


    @Override
    protected void onDestroy() {
        // The request is cancelled only while it is still pending, meaning its state is not
        // FAILURE, SUCCESS or CANCELLED.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // Every resource lookup resets the shared configuration to defaults, so a system font
        // scale of 1.3 becomes 1.0 for this screen's resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
