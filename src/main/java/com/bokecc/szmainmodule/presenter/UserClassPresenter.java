/*
 * Loads the user's class list from ExpiredCourseServiceImpl in a single request with no paging and
 * forwards the result to the attached UserClassListView.
 */
package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.bokecc.szmainmodule.contract.UserClassContract;
import com.bokecc.szmainmodule.contract.impl.ExpiredCourseServiceImpl;
import com.bokecc.szmainmodule.view.UserClassListView;

import java.util.ArrayList;

public class UserClassPresenter<T extends UserClassListView> extends BasePresenter<T> {

    private UserClassContract model;

    public UserClassPresenter() {
        // The presenter keeps its own ExpiredCourseServiceImpl for its whole lifetime.
        model = new ExpiredCourseServiceImpl();
    }

    /**
     * Results of fetchUserClasses map as follows: success shows the list, failure calls
     * onLoadFailed, unauthorized calls onUnauthorized.
     */
    public void loadUserClasses() {
        if (viewRef.get() != null) {
            // No arguments are sent, so the whole list arrives in one onSuccess; there is no
            // onEmpty here, unlike ClassListPresenter.
            model.fetchUserClasses(new UserClassContract.UserClassCallback() {
                @Override
                public void onSuccess(ArrayList<UserClassItemInfo> classItemInfos) {
                    if (viewRef.get() != null) {
                        // The list goes to the view as delivered, including an empty one, with no
                        // filtering or copying here.
                        viewRef.get().showUserClassList(classItemInfos);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().onLoadFailed();
                    }
                }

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
