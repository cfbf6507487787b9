package com.bokecc.szmainmodule.view;

/**
 * Failures can be reported as error text, warning text, a numeric code or a message, each through
 * its own callback.
 */
public interface ProfileEditView {
    public void onError(String error);
    public void onWarning(String warning);
    public void onErrorCode(int code);
    public void onErrorMessage(String message);
    public void showLoading();
    public void hideLoading();
    public void onRefresh();
    public void onLoadMore();
    public void onComplete();
}
