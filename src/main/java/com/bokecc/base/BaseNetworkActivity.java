/*
 * Base activity offering a static login check that reads the saved account preferences.
 */
package com.bokecc.base;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;

/**
 * 需要登录后访问网络接口的界面基类
 */
public class BaseNetworkActivity extends BaseActivity {

    /**
     * 保存的登录状态为 1 才算已登录
     */
    public static boolean isLoggedIn() {
        // Needs AppCore.init to have run, otherwise getInstance returns null here.
        return AccountPrefs.getLoginStatus(AppCore.getInstance().getAppContext()) == 1;
    }
}
