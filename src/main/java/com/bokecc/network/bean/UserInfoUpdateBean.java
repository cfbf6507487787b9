/*
 * JSON body for updating student profile info. Province, city and district each appear twice, as a
 * plain field and as a Name field. Nothing here links the two, so each must be set separately.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfoUpdateBean extends BaseRequestBean {
    @SerializedName("birthday")
    public String birthday;

    @SerializedName("city")
    public String city;

    @SerializedName("district")
    public String district;

    @SerializedName("name")
    public String name;

    @SerializedName("province")
    public String province;

    @SerializedName("sex")
    public String sex;

    @SerializedName("cityName")
    public String cityName;

    @SerializedName("districtName")
    public String districtName;

    @SerializedName("provinceName")
    public String provinceName;
}
