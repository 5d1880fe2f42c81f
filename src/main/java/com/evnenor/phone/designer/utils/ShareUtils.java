/*
 * Opens the Umeng share panel for the service named by DESCRIPTOR, using the given url both as the
 * share text and as the image to share.
 */
package com.evnenor.phone.designer.utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享
 */
public class ShareUtils {

	private static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * 打开分享面板, 分享 url 指向的图片
	 */
	public static void Share(Activity activity, String url) {
		UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		mController.setShareContent(url);
		mController.setShareMedia(new UMImage(activity, url));
		mController.openShare(activity, false);
	}
}
