/*
 * Initialises process-wide services when the app starts: crash reporting, the live module, and the
 * AppCore singleton with storage, a DRM server and a database. The DRM server is stopped again in
 * onTerminate.
 */
package com.bokecc.onlineeducation;

import android.support.multidex.MultiDexApplication;

import com.bokecc.AppCore;
import com.bokecc.livemodule.LiveModuleManager;
import com.tencent.bugly.crashreport.CrashReport;

public class SZApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        LiveModuleManager.init(this);

        // AppCore.init has to come before every getInstance call that follows.
        AppCore.init(this);
        AppCore.getInstance().initStorage();
        AppCore.getInstance().startDrmServer();
        AppCore.getInstance().initDatabase(this);
        AppCore.getInstance().setLoadState(1);
        // The version name, which the scan screen shows after "版本 ".
        AppCore.getInstance().setVersionName(AppBuildConfig.versionName);
    }

    @Override
    public void onTerminate() {
        AppCore.getInstance().stopDrmServer();
        super.onTerminate();
    }
}
