/*
 * JSON body that carries only a phone number besides the inherited time and hash.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public class AccountPhoneBean extends BaseRequestBean {

    @SerializedName("phone")
    public String phone;
}
