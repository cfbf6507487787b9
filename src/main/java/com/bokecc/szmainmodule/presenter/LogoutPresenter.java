/*
 * Runs a logout through LogoutImpl and reports the outcome to the attached LogoutView. The view is
 * checked before the request starts and again inside both callbacks, so a view that goes away
 * while the request is in flight receives nothing.
 */
package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.contract.LogoutContract;
import com.bokecc.szmainmodule.contract.impl.LogoutImpl;
import com.bokecc.szmainmodule.view.LogoutView;

public class LogoutPresenter<T extends LogoutView> extends BasePresenter<T> {

    private LogoutContract model;

    public LogoutPresenter() {
        model = new LogoutImpl();
    }

    /**
     * The result of logout drives the view: true calls onLogoutSuccess and false onLogoutFailed.
     */
    public void logout() {
        // With no view attached, no logout request is made at all.
        if (viewRef.get() != null) {
            model.logout(new LogoutContract.LogoutCallback() {
                @Override
                public void onResult(boolean status) {
                    // The status only picks which of the two view methods runs, and both are
                    // skipped when the view is gone.
                    if (viewRef.get() != null) {
                        if (status) {
                            viewRef.get().onLogoutSuccess();
                        } else {
                            viewRef.get().onLogoutFailed();
                        }
                    }
                }

                // onUnauthorized is a separate path from onResult(false) and leads to the view's
                // onUnauthorized.
                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onUnauthorized();
                    }
                }
            });
        }
    }
}
