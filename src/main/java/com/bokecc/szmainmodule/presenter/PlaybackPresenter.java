/*
 * Uses PaymentServiceImpl through LoginContract for two requests, a parameterless login and an SMS
 * code request. Each outcome is forwarded to the attached PayView, and both requests report
 * onComplete through the same view method.
 */
package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.contract.LoginContract;
import com.bokecc.szmainmodule.contract.impl.PaymentServiceImpl;
import com.bokecc.szmainmodule.view.PayView;

public class PlaybackPresenter<T extends PayView> extends BasePresenter<T> {

    private LoginContract model;

    public PlaybackPresenter() {
        model = new PaymentServiceImpl();
    }

    public void loadPlayback() {
        if (viewRef.get() != null) {
            // login takes only the callback; success forwards all four values (success flag,
            // third-party account flag, user name, avatar) unchanged.
            model.login(new LoginContract.LoginCallback() {
                @Override
                public void onSuccess(boolean isSuccess, boolean hasThirdAccount, String userName, String avatar) {
                    if (viewRef.get() != null) {
                        viewRef.get().onResult(isSuccess, hasThirdAccount, userName, avatar);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        // A failed login is reported to the view as onRefresh.
                        viewRef.get().onRefresh();
                    }
                }

                @Override
                public void onComplete() {
                    if (viewRef.get() != null) {
                        viewRef.get().onComplete();
                    }
                }
            });
        }
    }

    public void loadPlaybackUrl(String phone, String imgCode) {
        if (viewRef.get() != null) {
            // phone and imgCode follow the callback in that order; a successful send shows the
            // returned message as a toast.
            model.sendSmsCode(new LoginContract.SmsCallback() {
                @Override
                public void onSuccess(String msg) {
                    if (viewRef.get() != null) {
                        viewRef.get().makeToast(msg);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        // A failed SMS request is reported to the view as onLoadMore.
                        viewRef.get().onLoadMore();
                    }
                }

                @Override
                public void onComplete() {
                    if (viewRef.get() != null) {
                        // Both requests end in the same view onComplete, so the view cannot tell
                        // which one finished.
                        viewRef.get().onComplete();
                    }
                }
            }, phone, imgCode);
        }
    }
}
