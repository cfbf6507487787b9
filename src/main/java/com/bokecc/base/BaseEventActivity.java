/*
 * Adds a portrait-orientation check on top of the network base activity.
 */
package com.bokecc.base;

/**
 * 接收 EventBus 事件（登录、播放器操作）的界面基类；登录状态用 isLoggedIn()
 */
public class BaseEventActivity extends BaseNetworkActivity {

    /**
     * 当前是否竖屏
     */
    public boolean isPortrait() {
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        return getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}
