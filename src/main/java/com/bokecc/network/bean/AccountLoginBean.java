/*
 * JSON body for the login call: phone and password, plus the inherited time and hash.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public class AccountLoginBean extends BaseRequestBean {

    @SerializedName("password")
    public String password;

    @SerializedName("phone")
    public String phone;
}
