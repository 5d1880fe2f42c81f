// Stand-in for Baidu Map SDK's com.baidu.mapapi.SDKInitializer (not rebuilt): nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
