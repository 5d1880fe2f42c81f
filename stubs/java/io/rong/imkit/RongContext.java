// Stand-in for the RongCloud IMKit 2.x SDK (io.rong.imkit.RongContext): the kit's context, set up by RongIM.init.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

	private static RongContext sContext;

	private RongContext(Context base) {
		super(base);
	}

	public static void init(Context context) {
		sContext = new RongContext(context.getApplicationContext());
	}

	public static RongContext getInstance() {
		return sContext;
	}
}
