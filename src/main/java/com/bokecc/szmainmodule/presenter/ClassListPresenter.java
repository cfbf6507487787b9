/*
 * Requests one page of the user's courses from MyCourseImpl and hands each outcome to the attached
 * UserClassView.
 */
package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.bokecc.szmainmodule.contract.MyCourseContract;
import com.bokecc.szmainmodule.contract.impl.MyCourseImpl;
import com.bokecc.szmainmodule.view.UserClassView;

import java.util.ArrayList;

public class ClassListPresenter<T extends UserClassView> extends BasePresenter<T> {

    private MyCourseContract model;

    public ClassListPresenter() {
        // Each presenter creates and keeps its own MyCourseImpl, so models are never shared
        // between screens.
        model = new MyCourseImpl();
    }

    /**
     * Each outcome maps to one view method: success to showUserClasses, failure to onLoadFailed, empty
     * to showEmpty, unauthorized to onUnauthorized.
     */
    public void loadClassList(String pageNum, String pageSize) {
        if (viewRef.get() != null) {
            // pageNum and pageSize go to fetchMyCourses as strings in that order, unparsed; the
            // view is checked once before the request and again inside each callback, so a view
            // that is gone by then receives nothing.
            model.fetchMyCourses(new MyCourseContract.MyCourseCallback() {
                @Override
                public void onSuccess(int count, boolean hasNext, ArrayList<UserClassItemInfo> classItemInfos) {
                    if (viewRef.get() != null) {
                        // count and hasNext pass through unchanged, which leaves the decision
                        // whether to request another page to the view.
                        viewRef.get().showUserClasses(count, hasNext, classItemInfos);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().onLoadFailed();
                    }
                }

                @Override
                public void onEmpty() {
                    if (viewRef.get() != null) {
                        viewRef.get().showEmpty();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onUnauthorized();
                    }
                }
            }, pageNum, pageSize);
        }
    }

}
