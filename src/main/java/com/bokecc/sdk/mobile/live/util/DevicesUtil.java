/*
 * Reads the current screen width in pixels from the context's display metrics.
 */
package com.bokecc.sdk.mobile.live.util;

import android.content.Context;

/**
 * 设备信息
 */
public class DevicesUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getDeviceScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
