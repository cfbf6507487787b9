package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.contract.AccountSecurityContract;
import com.bokecc.szmainmodule.contract.impl.AccountSecurityImpl;
import com.bokecc.szmainmodule.view.AccountSecurityView;

/**
 * Forwards model results to an AccountSecurityView. Each call does nothing when no view is attached
 * at call time.
 */
public class AccountSecurityPresenter<T extends AccountSecurityView> extends BasePresenter<T> {

    private AccountSecurityContract model;

    public AccountSecurityPresenter() {
        model = new AccountSecurityImpl();
    }

    public void sendAuthCode(String phone) {
        if (viewRef.get() != null) {
            // The phone is passed to sendAuthCode. A true status maps to onCodeSent and a false
            // status maps to onCodeSendFailed.
            model.sendAuthCode(new AccountSecurityContract.SendCodeCallback() {
                @Override
                public void onResult(boolean status) {
                    if (status) {
                        // The view is read again because it may be null by the time the result
                        // arrives.
                        if (viewRef.get() != null) {
                            viewRef.get().onCodeSent();
                        }
                    } else {
                        if (viewRef.get() != null) {
                            viewRef.get().onCodeSendFailed();
                        }
                    }
                }
            }, phone);
        }
    }

    public void resetPassword(String newPassword, String authCode) {
        if (viewRef.get() != null) {
            // newPassword and authCode are passed to resetPassword in that order. true maps to
            // onPasswordChanged and false maps to onPasswordChangeFailed.
            model.resetPassword(new AccountSecurityContract.ResetPasswordCallback() {
                @Override
                public void onResult(boolean status) {
                    if (status) {
                        if (viewRef.get() != null) {
                            viewRef.get().onPasswordChanged();
                        }
                    } else {
                        if (viewRef.get() != null) {
                            viewRef.get().onPasswordChangeFailed();
                        }
                    }
                }
            }, newPassword, authCode);
        }
    }
}
