package com.bokecc.szmainmodule.view;

import com.bokecc.szmainmodule.bean.UserClassItemInfo;

import java.util.ArrayList;

/**
 * A result arrives with its error number and whether it came from a refresh; empty and error
 * outcomes have their own callbacks.
 */
public interface UserClassView {
    public void showUserClasses(int errorno, boolean isRefresh, ArrayList<UserClassItemInfo> courses);
    public void showEmpty();
    public void showError();
    public void onLoadFailed();
}
