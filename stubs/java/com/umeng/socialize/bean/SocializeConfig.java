// Stand-in for Umeng share's com.umeng.socialize.bean.SocializeConfig (not rebuilt): no platform login is registered.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private static final SocializeConfig INSTANCE = new SocializeConfig();

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    /** The handler waiting for this request code's result; none here, so null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
