/*
 * JSON body for user/updatePassword, keyed by phone rather than authCode, plus time and hash.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public class AccountUpdatePasswordBean extends BaseRequestBean {

    @SerializedName("password")
    public String password;

    @SerializedName("phone")
    public String phone;
}
