package com.bokecc.szmainmodule.view;

/**
 * Like LoadingView but without load-more, for screens that only refresh as a whole.
 */
public interface RefreshView {
    public void showLoading();
    public void hideLoading();
    public void onRefresh();
}
