package com.bokecc.szmainmodule.view;

import com.bokecc.datastore.db.entity.SearchContentEntity;
import com.bokecc.szmainmodule.bean.CourseItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fresh results come as CourseItemInfo with the total count and next-page flag; cached results
 * come as stored SearchContentEntity rows instead.
 */
public interface CourseListView {
    public void showCourses(int total,boolean hasNext,ArrayList<CourseItemInfo> courses);
    public void showCourseCache(List<SearchContentEntity> contents);
    public void hideLoading();
}
