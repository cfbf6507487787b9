package com.bokecc.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bokecc.AppCore;

/**
 * 需要判断网络状态的界面基类
 */
public class BaseNetworkActivity extends BaseActivity {

    /**
     * 当前是否连着 WiFi
     */
    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppCore.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
