package com.bokecc.szmainmodule.contract;

import com.bokecc.szmainmodule.bean.UserClassItemInfo;

import java.util.ArrayList;

/**
 * 功能：个人课程页面 操作接口
 */
public interface UserClassContract {

    void fetchUserClasses(UserClassCallback callback);

    /**
     * Failed and unauthorized (401) loads have their own callbacks, separate from onSuccess.
     */
    interface UserClassCallback {

        void onSuccess(ArrayList<UserClassItemInfo> courseItemInfos);

        void onUnauthorized();

        void onFailure();
    }
}
