/*
 * Holds one product the user owns, filled by Gson from JSON keys matching the field names.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户产品信息
 */

public class UserClassItemInfo {

    /**
     * actualAmount is a String here but a double in UserOrderInfo.
     */
    @SerializedName("actualAmount")
    public String actualAmount;

    @SerializedName("coverPicture")
    public String coverPicture;

    @SerializedName("id")
    public String id;

    @SerializedName("isRecommend")
    public int isRecommend;

    @SerializedName("name")
    public String name;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("top")
    public int top;

    @SerializedName("type")
    public int type;

    @SerializedName("validTime")
    public long validTime;

    @SerializedName("validType")
    public int validType;

}
