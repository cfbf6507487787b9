/*
 * Receives the user's loaded class list, or a load failure or an unauthorized outcome.
 */
package com.bokecc.szmainmodule.view;

import com.bokecc.szmainmodule.bean.UserClassItemInfo;

import java.util.ArrayList;

public interface UserClassListView {
    public void showUserClassList(ArrayList<UserClassItemInfo> userClassItemInfos);
    public void onLoadFailed();
    public void onUnauthorized();
}
