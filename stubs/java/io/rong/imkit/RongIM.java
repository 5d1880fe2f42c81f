// Stand-in for the RongCloud IMKit 2.x SDK (io.rong.imkit.RongIM): no cloud here; connect succeeds for any non-empty token, setUnreadCount reports an unread count and setConnectionStatus a connection status.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private static RongIM sInstance;
	private static UserInfoProvider sUserInfoProvider;
	private static boolean sCacheUserInfo;
	private static RongIMClient.ConnectionStatusListener sConnectionStatusListener;

	private RongIMClient client;
	private UserInfo currentUserInfo;
	private boolean messageAttachedUserInfo;
	private int unreadCount;
	private final List<OnReceiveUnreadCountChangedListener> listeners = new ArrayList<OnReceiveUnreadCountChangedListener>();
	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

	/** Sets the kit up afresh (once per process start): not connected, no listeners, no unread messages. */
	public static void init(Context context) {
		RongContext.init(context);
		sInstance = new RongIM();
	}

	/** null until init or connect. */
	public static RongIM getInstance() {
		return sInstance;
	}

	/** The result comes later on the main thread: onSuccess(the current user's id, else the token) for a non-empty token, else onTokenIncorrect. */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		if (sInstance == null) {
			sInstance = new RongIM();
		}
		final RongIM im = sInstance;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					if (callback != null) {
						callback.onTokenIncorrect();
					}
					return;
				}
				im.client = new RongIMClient();
				if (callback != null) {
					callback.onSuccess(im.currentUserInfo != null ? im.currentUserInfo.getUserId() : token);
				}
			}
		});
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		sUserInfoProvider = provider;
		sCacheUserInfo = isCacheUserInfo;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		sConnectionStatusListener = listener;
	}

	/** Stand-in only (no other device logs in here): tells the connection status listener of a status, on the calling thread. */
	public void setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		if (sConnectionStatusListener != null) {
			sConnectionStatusListener.onChanged(status);
		}
	}

	/** null while not connected. */
	public RongIMClient getRongIMClient() {
		return client;
	}

	public void logout() {
		client = null;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	public void setMessageAttachedUserInfo(boolean attached) {
		messageAttachedUserInfo = attached;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}

	/** What the kit shows for a user: the cached info, else the provider's answer. */
	public UserInfo getUserInfo(String userId) {
		UserInfo info = userInfoCache.get(userId);
		if (info == null && sUserInfoProvider != null) {
			info = sUserInfoProvider.getUserInfo(userId);
			if (info != null && sCacheUserInfo) {
				userInfoCache.put(userId, info);
			}
		}
		return info;
	}

	/** Listeners add up; each one is told the current count at once. */
	public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
			Conversation.ConversationType... conversationTypes) {
		listeners.add(listener);
		final int count = unreadCount;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onMessageIncreased(count);
			}
		});
	}

	/** Stand-in only (messages never arrive here): sets the unread count and tells every registered listener on the main thread. */
	public void setUnreadCount(final int count) {
		unreadCount = count;
		for (final OnReceiveUnreadCountChangedListener listener : new ArrayList<OnReceiveUnreadCountChangedListener>(listeners)) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					listener.onMessageIncreased(count);
				}
			});
		}
	}

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
