/*
 * Asks PayResultLoader for an order's pay result and maps its four callbacks onto PairView
 * methods.
 */
package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.contract.BindPhoneContract;
import com.bokecc.szmainmodule.contract.impl.PayResultLoader;
import com.bokecc.szmainmodule.view.PairView;

public class OrderPresenter<T extends PairView> extends BasePresenter<T> {

    BindPhoneContract model;

    public OrderPresenter() {
        model = new PayResultLoader();
    }

    public void loadOrder(String orderId, String paySettingId) {
        if (viewRef.get() != null) {
            // Traced through PayResultLoader: status 200 gives setEnabledState(true) and then
            // onPair(courseId, courseType); another status gives setEnabledState(false); any HTTP
            // error gives showLoading, and ApiClient.UNAUTHORIZED also adds hideLoading right
            // after it.
            model.bindPhone(new BindPhoneContract.BindPhoneCallback() {
                @Override
                public void onResult(boolean isSucceed) {
                    if (viewRef.get() != null) {
                        viewRef.get().setEnabledState(isSucceed);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        // onFailure opens the loading state and only onComplete closes it, and
                        // onComplete arrives only with the unauthorized code.
                        viewRef.get().showLoading();
                    }
                }

                @Override
                public void onError(String courseId, String courseType) {
                    if (viewRef.get() != null) {
                        viewRef.get().onPair(courseId, courseType);
                    }
                }

                @Override
                public void onComplete() {
                    if (viewRef.get() != null) {
                        viewRef.get().hideLoading();
                    }
                }
            }, orderId, paySettingId);
        }
    }
}
