package com.bokecc.szmainmodule.view;

/**
 * Results of a logout request.
 */
public interface LogoutView {
    public void showLoading();
    public void hideLoading();
    public void onRefresh();
}
