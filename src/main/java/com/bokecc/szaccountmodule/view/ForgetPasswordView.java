/*
 * Methods the forgot-password presenter calls on the screen: toasts, loading state, next-step
 * enabling and verification results.
 */
package com.bokecc.szaccountmodule.view;

/**
 * 忘记密码界面
 */
public interface ForgetPasswordView {
    void makeToast(String msg);

    void showSendingCode();

    void enableNextStep();

    void disableNextStep();

    void onVerifySuccess();

    void onVerifyFailure();

    void hideLoading();
}
