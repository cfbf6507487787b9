/*
 * JSON body pairing phone with authCode, plus the inherited time and hash fields.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public class AccountPhoneCheckBean extends BaseRequestBean {

    @SerializedName("phone")
    public String phone;

    @SerializedName("authCode")
    public String authCode;

}
