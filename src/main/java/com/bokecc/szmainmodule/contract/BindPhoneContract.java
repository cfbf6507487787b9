/*
 * Declares binding a phone with a verification code; the callback separates result, error with
 * message, failure and completion.
 */
package com.bokecc.szmainmodule.contract;

/**
 * 功能：第三方绑定手机
 */
public interface BindPhoneContract {

    void bindPhone(BindPhoneCallback callback, String phone, String authCode);

    interface BindPhoneCallback {

        void onResult(boolean isPass);

        void onError(String phone, String errorMessage);

        void onFailure();

        void onComplete();
    }
}
