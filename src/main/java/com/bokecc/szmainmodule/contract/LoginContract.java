/*
 * Declares login and SMS code sending, each with its own callback. Login reports two flags plus
 * token and phone, SMS sending returns the code, and both have failure and completion hooks.
 */
package com.bokecc.szmainmodule.contract;

/**
 * 功能：登录页面作业层
 */
public interface LoginContract {

    void login(LoginCallback callback);

    void sendSmsCode(SmsCallback callback, String phone, String area);

    interface LoginCallback {

        void onSuccess(boolean isComplete, boolean isAgree,
                       String token, String phone);

        void onFailure();

        void onComplete();
    }

    interface SmsCallback {

        void onSuccess(String authCode);

        void onFailure();

        void onComplete();
    }
}
