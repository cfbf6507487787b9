/*
 * Drives the forgot-password screen in three steps: check the phone, send a code, then verify it.
 * Each PhoneVerifyApi result is forwarded to the view. Each method sends nothing when the view
 * reference is empty. Each callback checks the reference again, because the view can go away while
 * a request runs. The model is created once per presenter.
 */
package com.bokecc.szaccountmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szaccountmodule.contract.PhoneVerifyApi;
import com.bokecc.szaccountmodule.contract.impl.PhoneVerifyApiImpl;
import com.bokecc.szaccountmodule.view.ForgetPasswordView;

public class ForgetPasswordPresenter<T extends ForgetPasswordView> extends BasePresenter<T> {

    private PhoneVerifyApi model;

    public ForgetPasswordPresenter() {
        model = new PhoneVerifyApiImpl();
    }

    /**
     * 手机号可用时允许下一步，否则禁止并提示服务端的消息
     */
    public void checkPhone(String phone) {
        // With no view attached the request is never made, so none of its callbacks fire.
        if (viewRef.get() != null) {
            model.checkPhone(new PhoneVerifyApi.PhoneCheckCallback() {
                @Override
                public void onResult(boolean success) {
                    if (viewRef.get() != null) {
                        if (success) {
                            viewRef.get().enableNextStep();
                        } else {
                            viewRef.get().disableNextStep();
                        }
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (viewRef.get() != null) {
                        viewRef.get().makeToast(message);
                    }
                }
            }, phone);
        }
    }

    /**
     * A failed send only hides the loading indicator, and no failure message reaches the view from
     * this method.
     */
    public void sendCode(String phone) {
        if (viewRef.get() != null) {
            model.sendAuthCode(new PhoneVerifyApi.SendCodeCallback() {
                @Override
                public void onResult(boolean success) {
                    if (viewRef.get() != null) {
                        if (success) {
                            viewRef.get().showSendingCode();
                        } else {
                            viewRef.get().hideLoading();
                        }
                    }
                }
            }, phone);
        }
    }

    /**
     * Phone and code are passed on as given. The outcome maps to onVerifySuccess or
     * onVerifyFailure.
     */
    public void verifyCode(String phone, String code) {
        if (viewRef.get() != null) {
            model.checkAuthCode(new PhoneVerifyApi.VerifyCallback() {
                @Override
                public void onResult(boolean success) {
                    if (viewRef.get() != null) {
                        if (success) {
                            viewRef.get().onVerifySuccess();
                        } else {
                            viewRef.get().onVerifyFailure();
                        }
                    }
                }
            }, phone, code);
        }
    }
}
