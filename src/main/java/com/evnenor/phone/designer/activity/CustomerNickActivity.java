/*
 * Collects one customer field on a single-input screen and hands it back to the caller as a result
 * extra. The protected title, hint, input type, extra key and result code drive both onCreate and
 * the save handler. Subclasses change only these values, in their constructors, which run before
 * onCreate reads them. Saving trims the text, refuses blank input by showing the hint as a toast,
 * then sets the result and finishes. Back finishes without setting any result.
 */
package com.evnenor.phone.designer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evnenor.phone.designer.application.MyApplication;
import com.evnenor.soku.acdemician.R;
import com.telrivio.library.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加客户: 填写姓名, 结果码 1, 数据 Nickname
 */
public class CustomerNickActivity extends Activity implements View.OnClickListener {
	private ImageButton btn_back;
	private TextView tv_title;
	private TextView tv_right;
	private EditText et_customer_field;
	// 标题, 提示, 输入类型, 带回数据的键和结果码; 手机号、微信页面在构造时改写
	protected String title = "姓名";
	protected String hint = "请输入客户姓名";
	protected int inputType = InputType.TYPE_CLASS_TEXT;
	protected String key = "Nickname";
	protected int resultCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_field);
		MyApplication.getInstance().addActivity(this);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		et_customer_field = (EditText) findViewById(R.id.et_customer_field);
		tv_title.setText(title);
		tv_right.setText("保存");
		et_customer_field.setHint(hint);
		et_customer_field.setInputType(inputType);
		btn_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_right:
			// Trimming first means input made only of spaces counts as empty and is refused.
			String value = et_customer_field.getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
				ToastUtils.showShort(this, hint);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra(key, value);
			// The caller tells which field came back by result code: 1 here, 2 and 3 in the
			// subclasses, with the value under key.
			setResult(resultCode, intent);
			finish();
			break;
		default:
			break;
		}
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
}
