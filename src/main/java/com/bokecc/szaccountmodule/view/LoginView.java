/*
 * Two callbacks the login presenter uses to report the outcome.
 */
package com.bokecc.szaccountmodule.view;

/**
 * 登录界面
 */
public interface LoginView {
    void onLoginSuccess();

    void onLoginFailed();
}
