package com.bokecc.szmainmodule.view;

/**
 * Results of a logout request.
 */
public interface LogoutView {
    public void onLogoutSuccess();
    public void onLogoutFailed();
    public void onUnauthorized();
}
