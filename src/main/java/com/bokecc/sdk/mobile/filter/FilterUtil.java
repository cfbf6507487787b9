/*
 * Holds the location of the ffmpeg file under the app's private files directory and a process-wide
 * flag for showing filter logs.
 */
package com.bokecc.sdk.mobile.filter;

import android.content.Context;

import java.io.File;

public class FilterUtil {

    public static final String filterFileName = "ffmpeg";
    private static File filterFile;
    private static boolean filterLogEnabled = false;

    public static File getFilterFile(Context context) {
        // Built once and cached; the context passed on later calls is not used.
        if (filterFile == null) {
            filterFile = new File(context.getFilesDir(), filterFileName);
        }
        return filterFile;
    }

    public static void setShowFilterLog(boolean showFilterLog) {
        filterLogEnabled = showFilterLog;
    }

    public static boolean getFilterLogStatus() {
        return  filterLogEnabled;
    }
}
