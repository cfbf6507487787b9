/*
 * Holds process-wide state in one instance made by init: the Application used as context, the
 * download directory, a local DRM playback server, the Room database and a few app flags. init
 * must run before getInstance, which returns null until then. initStorage, startDrmServer and
 * initDatabase each fill their own field, so the matching getters return null, or -1 for the port,
 * until they have run. resolveUrl is static and reads the server-address system property again on
 * every call.
 */
package com.bokecc;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.util.Log;

import com.bokecc.datastore.db.AppDatabase;
import com.bokecc.sdk.mobile.drm.DRMServer;

import java.io.File;
import java.io.IOException;

/**
 * 应用全局对象：上下文、本地存储、本地DRM播放服务、数据库和应用状态
 */
public class AppCore {

    /**
     * 服务器地址设置：设置后，代码中写明的服务器地址都换成这个地址（如 http://127.0.0.1:8080），路径不变
     */
    public static final String SERVER_ADDRESS_PROPERTY = "bokecc.server";

    /**
     * Set only by init; a second init call replaces it, and later getInstance calls see the new
     * object.
     */
    private static AppCore instance;

    private final Application application;
    private DRMServer drmServer;
    private AppDatabase database;
    private File storageDir;
    private int loadState;
    private String versionName;
    private boolean orderListStale;

    private AppCore(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new AppCore(application);
    }

    public static AppCore getInstance() {
        return instance;
    }

    /**
     * 把地址的 scheme://host[:port] 换成服务器地址设置，未设置时原样返回
     */
    public static String resolveUrl(String url) {
        // Read on every call, so setting or clearing the property takes effect at once for later
        // URLs.
        String server = System.getProperty(SERVER_ADDRESS_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        // A URL without "://" has no host part to replace and is returned unchanged.
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        // The search for the path starts after the "://" so that those slashes are not taken as
        // the path start.
        int pathStart = url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "/" : url.substring(pathStart);
        // A trailing slash on the server is dropped because the path already starts with one;
        // server "s/" and path "/a" give "s/a", not "s//a".
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }

    public Context getAppContext() {
        return application;
    }

    /**
     * 准备下载文件的存储目录
     */
    public void initStorage() {
        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files directory is then used instead.
        File base = application.getExternalFilesDir(null);
        storageDir = new File(base != null ? base : application.getFilesDir(), "download");
        // If the directory cannot be created the failure is only logged, and storageDir still
        // points at the missing directory.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.e("AppCore", "创建存储目录失败：" + storageDir);
        }
    }

    public void startDrmServer() {
        // An existing server object is reused, so calling this again restarts the same instance
        // instead of creating a second one.
        if (drmServer == null) {
            drmServer = new DRMServer();
        }
        try {
            // A start failure is logged and not rethrown, so callers cannot tell whether the
            // server is running.
            drmServer.start();
        } catch (IOException e) {
            Log.e("AppCore", "本地DRM服务启动失败：" + e.getMessage());
        }
    }

    public void stopDrmServer() {
        if (drmServer != null) {
            drmServer.stop();
        }
    }

    public DRMServer getDrmServer() {
        return drmServer;
    }

    public int getDrmPort() {
        // Returns -1 until startDrmServer has created the server.
        return drmServer == null ? -1 : drmServer.getPort();
    }

    /**
     * 搜索历史在调用线程上读写，所以允许主线程访问
     */
    public void initDatabase(Context context) {
        // The application context is passed, so the database does not keep the caller's activity
        // alive.
        database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "sz_app.db")
                .allowMainThreadQueries()
                .build();
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isOrderListStale() {
        return orderListStale;
    }

    public void setOrderListStale(boolean orderListStale) {
        this.orderListStale = orderListStale;
    }
}
