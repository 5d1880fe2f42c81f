// Stand-in for the RongCloud IMLib 2.x SDK (io.rong.imlib.model.Conversation): only the conversation types.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE("private"),
		DISCUSSION("discussion"),
		GROUP("group"),
		SYSTEM("system"),
		APP_PUBLIC_SERVICE("app_public_service"),
		PUBLIC_SERVICE("public_service");

		private final String name;

		ConversationType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
