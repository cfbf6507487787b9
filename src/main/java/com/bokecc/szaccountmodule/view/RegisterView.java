/*
 * Callbacks for a sent code, the registration outcome and hiding loading.
 */
package com.bokecc.szaccountmodule.view;

/**
 * 注册界面
 */
public interface RegisterView {
    void onCodeSent();

    void onRegisterSuccess();

    void onRegisterFailure();

    void hideLoading();
}
