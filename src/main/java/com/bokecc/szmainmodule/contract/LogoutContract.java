/*
 * Declares logout, reporting a boolean result and, separately, an unauthorized reply.
 */
package com.bokecc.szmainmodule.contract;

/**
 * 功能：退出账号
 */
public interface LogoutContract {

    void logout(LogoutCallback callback);

    interface LogoutCallback {

        void onResult(boolean isLogout);

        void onUnauthorized();
    }
}
