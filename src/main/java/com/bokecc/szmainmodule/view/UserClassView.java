package com.bokecc.szmainmodule.view;

import com.bokecc.szmainmodule.bean.UserClassItemInfo;

import java.util.ArrayList;

/**
 * A result arrives with the total count and whether a next page exists; empty, failed and
 * unauthorized outcomes have their own callbacks.
 */
public interface UserClassView {
    public void showUserClasses(int total, boolean hasNext, ArrayList<UserClassItemInfo> courses);
    public void showEmpty();
    public void onUnauthorized();
    public void onLoadFailed();
}
