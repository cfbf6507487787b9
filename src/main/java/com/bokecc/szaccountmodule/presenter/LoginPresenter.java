/*
 * Passes login requests to LoginApi and maps the boolean result onto the view's success or failure
 * method, doing nothing if the view has gone. Saving the remembered login goes straight to the
 * model and, unlike login, does not need an attached view.
 */
package com.bokecc.szaccountmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szaccountmodule.contract.LoginApi;
import com.bokecc.szaccountmodule.contract.impl.LoginApiImpl;
import com.bokecc.szaccountmodule.view.LoginView;

public class LoginPresenter<T extends LoginView> extends BasePresenter<T> {

    private LoginApi model;

    public LoginPresenter() {
        model = new LoginApiImpl();
    }

    public void login(String phone, String password) {
        if (viewRef.get() != null) {
            model.login(new LoginApi.LoginCallback() {
                @Override
                public void onResult(boolean success) {
                    if (viewRef.get() != null) {
                        if (success) {
                            viewRef.get().onLoginSuccess();
                        } else {
                            viewRef.get().onLoginFailed();
                        }
                    }
                }
            }, phone, password);
        }
    }

    /**
     * Runs even with no view attached. How remember affects storage is decided by the model.
     */
    public void saveLoginInfo(boolean remember, String phone, String password) {
        model.saveLoginState(remember, phone, password);
    }
}
