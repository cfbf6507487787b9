/*
 * Forwards a new password for a phone number to ChangePasswordApiImpl and reports the outcome to
 * the view's success or failure method. The request is skipped when no view is attached. The
 * result is dropped if the view is gone by the time the callback runs.
 */
package com.bokecc.szaccountmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szaccountmodule.contract.ChangePasswordApi;
import com.bokecc.szaccountmodule.contract.impl.ChangePasswordApiImpl;
import com.bokecc.szaccountmodule.view.PasswordView;

public class PasswordPresenter<T extends PasswordView> extends BasePresenter<T> {

    private ChangePasswordApi model;

    public PasswordPresenter() {
        model = new ChangePasswordApiImpl();
    }

    public void updatePassword(String phone, String password) {
        if (viewRef.get() != null) {
            model.changePassword(new ChangePasswordApi.ChangePasswordCallback() {
                @Override
                public void onResult(boolean success) {
                    if (viewRef.get() != null) {
                        if (success) {
                            viewRef.get().onUpdatePasswordSuccess();
                        } else {
                            viewRef.get().onUpdatePasswordFailed();
                        }
                    }
                }
            }, phone, password);
        }
    }
}
