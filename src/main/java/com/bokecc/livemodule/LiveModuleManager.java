/*
 * Starts the live library's logging for the given Application, using the package name as the last
 * argument.
 */
package com.bokecc.livemodule;

import android.app.Application;

import com.bokecc.sdk.mobile.live.logging.LogHelper;

/**
 * 直播模块初始化：直播库的本地日志
 */
public final class LiveModuleManager {

    private LiveModuleManager() {
    }

    public static void init(Application application) {
        // The true flag and the package name are passed straight to the library's LogHelper.
        LogHelper.getInstance().init(application, true, application.getPackageName());
    }
}
