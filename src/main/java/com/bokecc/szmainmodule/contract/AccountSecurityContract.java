/*
 * Declares sending a verification code to a phone and resetting the password with that code, each
 * reporting its outcome as one boolean.
 */
package com.bokecc.szmainmodule.contract;

/**
 * 功能：登录安全模块业务层
 */
public interface AccountSecurityContract {

    //发送验证码
    void sendAuthCode(SendCodeCallback callback, String phone);

    //重置密码
    void resetPassword(ResetPasswordCallback callback, String newPassword, String authCode);

    interface SendCodeCallback {
        void onResult(boolean isPass);
    }

    interface ResetPasswordCallback {
        void onResult(boolean isResetPassword);
    }
}
