package com.bokecc.szmainmodule.view;

/**
 * Contract for a screen that shows and hides a loading state and reacts to refresh and load-more
 * requests.
 */
public interface AccountSecurityView {
    public void showLoading();

    public void hideLoading();

    public void onRefresh();

    public void onLoadMore();
}
