/*
 * Holds one entry of a course list, filled by Gson from JSON keys with the same names as the
 * fields.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 课程列表数据
 */
public class CourseItemInfo {

    @SerializedName("coverPicture")
    public String coverPicture;

    @SerializedName("currentPrice")
    public String currentPrice;

    @SerializedName("description")
    public String description;

    @SerializedName("falseData")
    public int falseData;

    @SerializedName("id")
    public String id;

    @SerializedName("isRecommend")
    public int isRecommend;

    @SerializedName("name")
    public String name;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("type")
    public int type;

    /**
     * Unlike CourseDetailInfo and TimeTableInfo, where it is a long, validTime is a String here.
     */
    @SerializedName("validTime")
    public String validTime;

    @SerializedName("validType")
    public int validType;

}
