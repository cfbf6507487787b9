/*
 * JSON body for register. The SerializedName values fix the JSON keys, so renaming a Java field
 * leaves the wire format unchanged.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public class AccountRegisterBean extends BaseRequestBean {

    @SerializedName("authCode")
    public String authCode;

    @SerializedName("confirmPassword")
    public String confirmPassword;

    @SerializedName("password")
    public String password;

    @SerializedName("phone")
    public String phone;
}
