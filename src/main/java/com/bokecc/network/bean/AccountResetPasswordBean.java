/*
 * JSON body for student/updatePassword, holding password and authCode alongside the inherited time
 * and hash.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public class AccountResetPasswordBean extends BaseRequestBean {

    @SerializedName("password")
    public String password;

    @SerializedName("authCode")
    public String authCode;
}
