/*
 * Reuses the single-field customer form for a phone number: phone keypad, key Phone, result code
 * 2.
 */
package com.evnenor.phone.designer.activity;

import android.text.InputType;

/**
 * 添加客户: 填写手机号, 结果码 2, 数据 Phone
 */
public class CustomerPhoneActivity extends CustomerNickActivity {
	public CustomerPhoneActivity() {
		title = "手机号";
		hint = "请输入客户手机号";
		inputType = InputType.TYPE_CLASS_PHONE;
		key = "Phone";
		resultCode = 2;
	}
}
