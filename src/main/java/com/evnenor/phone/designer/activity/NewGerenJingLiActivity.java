/*
 * Edits the designer's personal-experience text, a free-form memo of up to 250 characters. On
 * creation the screen focuses the edit box, opens the keyboard and attaches a watcher that updates
 * a remaining-characters counter and trims input past the limit. It then fetches the designer's
 * details so that any existing memo fills the box. Tapping the right-hand button hides the
 * keyboard; if the text is not empty, it is POSTed as a UTF-8 multipart form, and a 200 status
 * hands the text back to the caller and closes the screen. A single progress dialog serves both
 * requests, and httpHandler holds whichever request started last so onDestroy can cancel it.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.telrivio.library.utils.FastJsonTools;
import com.telrivio.library.utils.KeyBordUtils;
import com.telrivio.library.utils.ToastUtils;
import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.phone.designer.domain.DesignerDetailItem;
import com.evnenor.phone.designer.domain.LoginErrorBean;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.evnenor.phone.designer.utils.DialogUtils;
import com.evnenor.soku.acdemician.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGerenJingLiActivity extends Activity implements View.OnClickListener {

    /**
     * Points to the latest request, either the fetch or the save. Starting a save replaces the
     * fetch here, so onDestroy only ever cancels the newest request.
     */
    private HttpHandler<String> httpHandler = null;

    private ImageButton btn_back;
    private TextView tv_title;
    private TextView tv_right;
    private EditText et_introductionedit_detail;
    private Dialog mDialog;
    /**
     * Set just before sending, so the success callback returns exactly the text that was sent and
     * not whatever the box holds later.
     */
    private String memo = "";
    private TextView tv_text_numTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_gerenui);
        MyApplication.getInstance().addActivity(this);

        initView();
        fillData();
    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);

        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("个人经历");
        tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE);
        tv_text_numTextView = (TextView) findViewById(R.id.tv_text_num);
        et_introductionedit_detail = (EditText) findViewById(R.id.et_introductionedit_detail);
        // The box takes focus first, so the keyboard opened on the next line types into it.
        et_introductionedit_detail.requestFocus();
        KeyBordUtils.openKeybord(et_introductionedit_detail, getApplicationContext());
        et_introductionedit_detail.addTextChangedListener(new TextWatcher() {
            // text holds the same Editable that is being changed, so in afterTextChanged its
            // length is already the new length.
            private CharSequence text;
            private int editStart;
            private int editEnd;
            // The counter and the trim below both use this limit. For example, 240 characters
            // shows 还能输入10个字.
            private final int charMaxNum = 250;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change with the new length, so the counter follows typing, pasting
                // and the setText calls made by processData and the trim below.
                tv_text_numTextView.setText("还能输入" + (charMaxNum - s.length()) + "个字");
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = et_introductionedit_detail.getSelectionStart();
                editEnd = et_introductionedit_detail.getSelectionEnd();
                // Past the limit, the watcher removes the one character just before the cursor and
                // puts the cursor back at editStart - 1. For example, typing a 251st character at
                // the end leaves the cursor at 251; delete(250, 251) brings the length back to
                // 250, and the cursor is set to 250.
                if (text.length() > charMaxNum) {
                    s.delete(editStart - 1, editEnd);
                    int selection = editStart - 1;
                    et_introductionedit_detail.setText(s);
                    et_introductionedit_detail.setSelection(selection);
                }
            }
        });
    }

    private void fillData() {
        // The dialog must exist before getData runs, because the request's onStart shows it.
        mDialog = DialogUtils.alertProgress(this);
        btn_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        getData();
    }

    /**
     * 功能描述:请求网络数据
     */
    private void getData() {
        // The cached "zxs_id" is sent as both designerUserId and userId, so the request asks for
        // the current user's own details. groupCode comes from the cache key "user_groupCode".
        String userId = CacheUitls.getString(getApplicationContext(), "zxs_id", "");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupCode", CacheUitls.getString(this, "user_groupCode", ""));
        params.addBodyParameter("designerUserId", userId);
        params.addBodyParameter("userId", userId);
        String getdesigner_url = "http://api.designer-server.example/evnenor/StyleDesigner/findDesignerDetail";
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, getdesigner_url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onStart() {
                mDialog.show();
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed fetch only hides the dialog. There is no toast, and the box keeps
                // whatever it already holds.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mDialog.dismiss();
                processData(responseInfo.result);
            }
        });
    }

    protected void processData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // optInt returns 0 when "status" is missing or not a number, so such a reply takes the
            // data-error branch.
            String status = object.optInt("status") + "";
            if ("200".equals(status)) {
                String data = object.optString("data");
                // "data" is read as a string and mapped to DesignerDetailItem, and only its memo
                // is used.
                DesignerDetailItem bean = FastJsonTools.getBean(data, DesignerDetailItem.class);
                if (bean != null) {
                    // An empty or missing memo leaves the box unchanged rather than clearing it.
                    if (!TextUtils.isEmpty(bean.memo)) {
                        et_introductionedit_detail.setText(bean.memo);
                    }
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.error_data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(getApplicationContext(), R.string.error_data);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The keyboard is closed before finishing, so it does not stay up over the
                // previous screen.
                KeyBordUtils.closeKeybord(et_introductionedit_detail, this);
                finish();
                break;
            case R.id.tv_right:
                // The keyboard is hidden before the text is checked, so it goes away whether or
                // not the text is sent.
                closeKeyBord();
                final String s = et_introductionedit_detail.getText().toString();
                // The text is not trimmed, so input made only of spaces still counts as non-empty
                // and is sent.
                if (!TextUtils.isEmpty(s)) {
                    memo = s;
                    sendGJToNet(s);
                } else {
                    ToastUtils.showShort(getApplicationContext(), "个人经历为空，请输入数据");
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void sendGJToNet(String s) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Each field goes into a multipart body as a StringBody with an explicit UTF-8 charset, so
        // non-ASCII text in memo is sent in UTF-8.
        MultipartEntity multipartEntity = new MultipartEntity();
        Map<String, String> map = new HashMap<String, String>();
        // The cached id fills both userId and designerUserId, matching the fetch in getData.
        map.put("userId", CacheUitls.getString(this, "zxs_id", ""));
        map.put("designerUserId", CacheUitls.getString(this, "zxs_id", ""));
        map.put("memo", s);
        if (params != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    multipartEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // The multipart entity becomes the whole request body, so no addBodyParameter fields are
        // added alongside it.
        params.setBodyEntity(multipartEntity);
        String introduction_url = "http://api.designer-server.example/evnenor/StyleDesigner/editDesigner";
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, introduction_url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                mDialog.show();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                ToastUtils.showShort(getApplicationContext(), R.string.error_link);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                Gson gson = new Gson();
                LoginErrorBean loginErrorBean = gson.fromJson(responseInfo.result, LoginErrorBean.class);
                if (loginErrorBean.status == 200) {
                    // 个人经历
                    ToastUtils.showShort(getApplicationContext(), R.string.success_hander);
                    // The starting intent is reused as the result. It carries the sent text under
                    // "indroduction_detail", with result code 1.
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString("indroduction_detail", memo);
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();

                } else {
                    // Any other status keeps the screen and its text, so the user can tap again.
                    ToastUtils.showShort(getApplicationContext(), R.string.error_hander);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only a request that has not reached FAILURE, SUCCESS or CANCELLED is cancelled.
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        // A dialog that is still showing is dismissed, so its window is not left attached to the
        // destroyed activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    // 关闭软键盘
    private void closeKeyBord() {
        // peekDecorView returns null when the window has no view yet; in that case there is no
        // token to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 功能描述:点击键盘的返回键时,执行返回按钮的操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back press, with repeat count 0, is routed through btn_back, so its
        // keyboard-close and finish steps run once. Every other key, and any repeat of back,
        // returns false without calling the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            btn_back.performClick();
            handled = true;
        }
        return handled;
    }

}
