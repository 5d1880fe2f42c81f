// Stand-in for the RongCloud IMLib 2.x SDK (io.rong.imlib.RongIMClient): the connected client and its connect callback.
package io.rong.imlib;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN
	}

	public static abstract class ConnectCallback {

		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
