/*
 * Subclasses Rong IM's conversation list adapter without changing its behaviour; it only passes
 * the context to the parent.
 */
package com.evnenor.phone.designer.notification.utils;

import android.content.Context;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * 会话列表的适配器
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

	public ConversationListAdapterEx(Context context) {
		super(context);
	}
}
