package com.bokecc.szmainmodule.view;

import com.bokecc.datastore.db.entity.SearchContentEntity;
import com.bokecc.szmainmodule.bean.CourseItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fresh results come as CourseItemInfo with an error number and refresh flag; cached results come
 * as stored SearchContentEntity rows instead.
 */
public interface CourseListView {
    public void showCourses(int errorno,boolean isRefresh,ArrayList<CourseItemInfo> courses);
    public void showCourseCache(List<SearchContentEntity> contents);
    public void hideLoading();
}
