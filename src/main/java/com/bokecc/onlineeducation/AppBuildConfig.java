package com.bokecc.onlineeducation;

/**
 * Defines application constants.
 */
public final class AppBuildConfig {

    public static final boolean debugEnabled = false;

    public static final String applicationId = "com.bokecc.onlineeducation";

    public static final int versionCode = 1;

    /**
     * Stored as the AppCore version name at startup and shown on the scan screen.
     */
    public static final String versionName = "1.0.0";

    public static final String channel = "vivo";

    public static final String buildType = "release";
    public static final boolean isTestEnv = false;

}
