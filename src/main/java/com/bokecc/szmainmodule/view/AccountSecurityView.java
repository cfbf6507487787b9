package com.bokecc.szmainmodule.view;

/**
 * Results of the password change screen's two requests: sending the phone code and setting the new
 * password.
 */
public interface AccountSecurityView {
    public void onCodeSent();

    public void onCodeSendFailed();

    public void onPasswordChanged();

    public void onPasswordChangeFailed();
}
