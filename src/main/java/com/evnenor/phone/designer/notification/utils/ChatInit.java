/*
 * Connects the Rong IM client and answers its user-info lookups from state kept in static fields.
 * init must run before any lookup, because it stores the application context that findUserInfo
 * passes to FriendsDao. setUserInfo stores the current user's id, name and photo, which
 * findUserInfo returns for that id. Kicked-offline events are moved to the main thread, which
 * either shows MainActivity's re-login dialog or records a preference value for later.
 */
package com.evnenor.phone.designer.notification.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evnenor.phone.designer.activity.MainActivity;
import com.evnenor.phone.designer.utils.CacheUitls;
import com.telrivio.library.db.FriendsDao;
import com.telrivio.library.db.MUser2;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * 融云：连接、当前用户信息、用户信息提供者
 */
public class ChatInit {

	private static final String TAG = "ChatInit";

	private static Context appContext;
	private static String groupCode;
	private static String userId;
	private static String role;
	private static String branchId;
	private static String name;
	private static String photo;

	/** 连接融云 */
	public static void init(Context context, String rongToken) {
		// The application context is kept instead of the one passed in, so the static field never
		// holds an activity.
		appContext = context.getApplicationContext();
		if (RongIM.getInstance() == null) {
			RongIM.init(appContext);
		}
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String id) {
				return findUserInfo(id);
			}
		}, true);
		RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
			@Override
			public void onChanged(ConnectionStatus status) {
				if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
					kickedOffline();
				}
			}
		});
		RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				Log.e(TAG, "融云token错误");
			}

			@Override
			public void onSuccess(String id) {
				Log.i(TAG, "融云连接成功：" + id);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.e(TAG, "融云连接失败：" + errorCode);
			}
		});
	}

	/** 账号在其他设备登录：首页正在显示时弹出下线通知，否则记下，首页 onResume 时弹出 */
	private static void kickedOffline() {
		// Posting to the main looper runs the dialog or preference work on the UI thread, whatever
		// thread delivers the status change.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MainActivity main = MainActivity.getInstance();
				if (main != null && CacheUitls.getBoolean(appContext, "IsMainActivity", false)) {
					main.showDialogReLogin();
				} else {
					CacheUitls.putInt(appContext, "version_update", 3);
				}
			}
		});
	}

	/** 保存当前用户的信息，供用户信息提供者使用 */
	public static void setUserInfo(String groupCode, String userId, String role, String branchId,
			String name, String photo) {
		ChatInit.groupCode = groupCode;
		ChatInit.userId = userId;
		ChatInit.role = role;
		ChatInit.branchId = branchId;
		ChatInit.name = name;
		ChatInit.photo = photo;
	}

	/** 刷新融云的用户信息缓存 */
	public static void refreshUserInfo(UserInfo userInfo) {
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().refreshUserInfoCache(userInfo);
		}
	}

	/** 自己：setUserInfo 保存的信息；其他人：本地好友表 */
	private static UserInfo findUserInfo(String id) {
		if (id == null) {
			return null;
		}
		// While userId is null (setUserInfo not yet called), this test fails for every id, so even
		// the current user is looked up in the friends table.
		if (id.equals(userId)) {
			// An empty or null photo becomes an empty Uri, because Uri.parse(null) would throw.
			return new UserInfo(userId, name, Uri.parse(TextUtils.isEmpty(photo) ? "" : photo));
		}
		MUser2 friend = new FriendsDao(appContext).findByUserId(id);
		if (friend == null) {
			return null;
		}
		return new UserInfo(friend.getUserId(), friend.getName(),
				Uri.parse(TextUtils.isEmpty(friend.getPhoto()) ? "" : friend.getPhoto()));
	}
}
