// Stand-in for Tencent Bugly crash report (not the real library): the real one uploads to its own servers at init, which can't be had here; this one only logs the app id.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash report set up for app id " + appId + " (nothing is uploaded)");
    }
}
