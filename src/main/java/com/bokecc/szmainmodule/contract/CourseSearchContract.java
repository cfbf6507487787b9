/*
 * Declares a paged course search plus a search history kept locally. searchCourses takes the page
 * number, page size and text as strings and answers with the total, whether another page exists,
 * and the items. History can be saved, loaded through a callback, or cleared.
 */
package com.bokecc.szmainmodule.contract;

import com.bokecc.datastore.db.entity.SearchContentEntity;
import com.bokecc.szmainmodule.bean.CourseItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：搜索课程 操作接口
 */
public interface CourseSearchContract {


    void searchCourses(CourseSearchCallback callback,
                       String pageNum, String pageSize, String searchContent);

    void loadSearchHistory(SearchHistoryCallback callback);

    void clearHistory();

    void saveSearchHistory(String searchContent);

    interface CourseSearchCallback {

        void onSuccess(int total, boolean isHasNext, ArrayList<CourseItemInfo> courses);

        void onFailure();
    }

    interface SearchHistoryCallback {

        void onHistoryLoaded(List<SearchContentEntity> list);
    }
}
