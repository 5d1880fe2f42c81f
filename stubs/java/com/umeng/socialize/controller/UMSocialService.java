// Stand-in for Umeng share's com.umeng.socialize.controller.UMSocialService (not rebuilt): openShare only logs and records.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    private String shareContent;
    private UMImage shareMedia;
    private String lastSharedContent;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareMedia(UMImage shareMedia) {
        this.shareMedia = shareMedia;
    }

    public UMImage getShareMedia() {
        return shareMedia;
    }

    /** Stands for the share panel: logs the content and keeps it as the last share. */
    public void openShare(Activity activity, boolean forceLogin) {
        lastSharedContent = shareContent;
        Log.i("UMSocialService", "openShare: " + shareContent
                + (shareMedia != null ? " " + shareMedia.toUrl() : ""));
    }

    /** What the last openShare shared, or null when none was opened. */
    public String getLastSharedContent() {
        return lastSharedContent;
    }
}
