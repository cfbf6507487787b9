/*
 * Searches courses by keyword with paging through CourseSearchImpl and manages the local search
 * history. Results and the loaded history go back to the CourseListView, while saving and clearing
 * history are one-way calls with no reply.
 */
package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.datastore.db.entity.SearchContentEntity;
import com.bokecc.szmainmodule.bean.CourseItemInfo;
import com.bokecc.szmainmodule.contract.CourseSearchContract;
import com.bokecc.szmainmodule.contract.impl.CourseSearchImpl;
import com.bokecc.szmainmodule.view.CourseListView;

import java.util.ArrayList;
import java.util.List;

public class CourseListPresenter<T extends CourseListView> extends BasePresenter<T> {
    private CourseSearchContract model;

    public CourseListPresenter() {
        model = new CourseSearchImpl();
    }

    /**
     * pageNum, pageSize and keyword go to searchCourses in that order. Failure only hides loading,
     * and success forwards count, hasNext and the list.
     */
    public void loadCourseList(String pageNum, String pageSize, String keyword) {
        if (viewRef.get() != null) {
            // Only onFailure and onSuccess are handled, so a search has no separate empty or
            // unauthorized path here.
            model.searchCourses(new CourseSearchContract.CourseSearchCallback() {

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().hideLoading();
                    }
                }

                @Override
                public void onSuccess(int count, boolean hasNext, ArrayList<CourseItemInfo> classItemInfos) {
                    if (viewRef.get() != null) {
                        viewRef.get().showCourses(count, hasNext, classItemInfos);
                    }
                }
            }, pageNum, pageSize, keyword);
        }
    }

    public void loadSearchHistory() {
        if (viewRef.get() != null) {
            model.loadSearchHistory(new CourseSearchContract.SearchHistoryCallback() {
                @Override
                public void onHistoryLoaded(List<SearchContentEntity> entities) {
                    if (viewRef.get() != null) {
                        // The stored history entries reach the view through showCourseCache
                        // exactly as the model supplies them.
                        viewRef.get().showCourseCache(entities);
                    }
                }
            });
        }
    }

    public void saveSearchHistory(String keyword) {
        if (viewRef.get() != null) {
            // No callback follows a save, and the keyword is passed on as given, with no check for
            // null or blank text here.
            model.saveSearchHistory(keyword);
        }
    }

    /**
     * Like saving, this needs an attached view even though the view is never called; the shown
     * history is not reloaded here after clearing.
     */
    public void clearSearchHistory() {
        if (viewRef.get() != null) {
            model.clearHistory();
        }
    }
}
