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
            // The phone is passed to sendAuthCode. A true status maps to showLoading and a false
            // status maps to hideLoading.
            model.sendAuthCode(new AccountSecurityContract.SendCodeCallback() {
                @Override
                public void onResult(boolean status) {
                    if (status) {
                        // The view is read again because it may be null by the time the result
                        // arrives.
                        if (viewRef.get() != null) {
                            viewRef.get().showLoading();
                        }
                    } else {
                        if (viewRef.get() != null) {
                            viewRef.get().hideLoading();
                        }
                    }
                }
            }, phone);
        }
    }

    public void resetPassword(String newPassword, String authCode) {
        if (viewRef.get() != null) {
            // newPassword and authCode are passed to resetPassword in that order. true maps to
            // onRefresh and false maps to onLoadMore.
            model.resetPassword(new AccountSecurityContract.ResetPasswordCallback() {
                @Override
                public void onResult(boolean status) {
                    if (status) {
                        if (viewRef.get() != null) {
                            viewRef.get().onRefresh();
                        }
                    } else {
                        if (viewRef.get() != null) {
                            viewRef.get().onLoadMore();
                        }
                    }
                }
            }, newPassword, authCode);
        }
    }
}
