package com.bokecc.base;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;

/**
 * 接收登录等事件的界面基类
 */
public class BaseEventActivity extends BaseNetworkActivity {

    /**
     * 保存的登录状态为 1 才算已登录
     */
    public static boolean isLoggedIn() {
        return AccountPrefs.getLoginStatus(AppCore.getInstance().getAppContext()) == 1;
    }

    /**
     * 当前是否竖屏
     */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}
