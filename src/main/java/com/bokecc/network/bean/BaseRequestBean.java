/*
 * Abstract base whose time and hash fields ApiClient.signRequest fills in; Gson writes them with
 * every subclass's JSON.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public abstract class BaseRequestBean {

    @SerializedName("time")
    public String time;

    @SerializedName("hash")
    public String hash;
}
