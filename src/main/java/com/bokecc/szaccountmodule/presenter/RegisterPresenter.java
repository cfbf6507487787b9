/*
 * Runs sign-up in two steps through RegisterApi: sendCode requests a verification code, then
 * register submits the phone, password and code. Results reach the matching view methods only
 * while the view is still attached, and neither request is made without one.
 */
package com.bokecc.szaccountmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szaccountmodule.contract.RegisterApi;
import com.bokecc.szaccountmodule.contract.impl.RegisterApiImpl;
import com.bokecc.szaccountmodule.view.RegisterView;

public class RegisterPresenter<T extends RegisterView> extends BasePresenter<T> {

    private RegisterApi model;

    public RegisterPresenter() {
        model = new RegisterApiImpl();
    }

    /**
     * A failed send only hides loading, and the view gets no separate failure call.
     */
    public void sendCode(String phone) {
        if (viewRef.get() != null) {
            model.sendAuthCode(new RegisterApi.SendCodeCallback() {
                @Override
                public void onResult(boolean success) {
                    if (viewRef.get() != null) {
                        if (success) {
                            viewRef.get().onCodeSent();
                        } else {
                            viewRef.get().hideLoading();
                        }
                    }
                }
            }, phone);
        }
    }

    /**
     * The code is passed on as given, and checking it is left to the model.
     */
    public void register(String phone, String password, String code) {
        if (viewRef.get() != null) {
            model.register(new RegisterApi.RegisterCallback() {
                @Override
                public void onResult(boolean success) {
                    if (viewRef.get() != null) {
                        if (success) {
                            viewRef.get().onRegisterSuccess();
                        } else {
                            viewRef.get().onRegisterFailure();
                        }
                    }
                }
            }, phone, password, code);
        }
    }
}
