/*
 * Declares paged fetching of courses. The callback distinguishes a non-empty page with total and
 * next-page flag, an empty result, a failure, and an unauthorized reply.
 */
package com.bokecc.szmainmodule.contract;

import com.bokecc.szmainmodule.bean.UserClassItemInfo;

import java.util.ArrayList;

/**
 * 功能：个人中心 我的课程 作业层
 */
public interface MyCourseContract {

    void fetchMyCourses(MyCourseCallback callback,
                        String pageNum, String pageSize);

    interface MyCourseCallback {

        void onSuccess(int total, boolean isHasNext, ArrayList<UserClassItemInfo> courseItems);

        void onEmpty();

        void onFailure();

        void onUnauthorized();
    }
}
