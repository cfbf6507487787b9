/*
 * Outcome callbacks the password presenter calls after the update request.
 */
package com.bokecc.szaccountmodule.view;

/**
 * 设置新密码界面
 */
public interface PasswordView {
    void onUpdatePasswordSuccess();

    void onUpdatePasswordFailed();
}
