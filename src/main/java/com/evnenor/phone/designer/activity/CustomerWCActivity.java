/*
 * Reuses the single-field customer form with plain text input, extra key WeiChat and result code
 * 3.
 */
package com.evnenor.phone.designer.activity;

import android.text.InputType;

/**
 * 添加客户: 填写微信号, 结果码 3, 数据 WeiChat
 */
public class CustomerWCActivity extends CustomerNickActivity {
	public CustomerWCActivity() {
		title = "微信";
		hint = "请输入客户微信号";
		inputType = InputType.TYPE_CLASS_TEXT;
		key = "WeiChat";
		resultCode = 3;
	}
}
