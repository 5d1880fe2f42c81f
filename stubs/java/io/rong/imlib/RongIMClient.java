// Stand-in for the RongCloud IMLib 2.x SDK (io.rong.imlib.RongIMClient): the connected client, its connect callback and its connection status listener.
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

	public interface ConnectionStatusListener {

		enum ConnectionStatus {
			CONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}
}
