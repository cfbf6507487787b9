/*
 * Carries the full detail of one course as Gson fills it from JSON: prices, text, validity
 * settings and teacher data. Every field uses a key of its own name except teacherTitle.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 课程详情
 */

public class CourseDetailInfo {

    @SerializedName("coverPicture")
    public String coverPicture;

    /**
     * Both prices are kept as Strings, so any comparison or arithmetic on them needs parsing
     * first.
     */
    @SerializedName("currentPrice")
    public String currentPrice;

    @SerializedName("description")
    public String description;

    @SerializedName("id")
    public String id;

    @SerializedName("introduction")
    public String introduction;

    @SerializedName("isAudition")
    public int isAudition;

    @SerializedName("isValid")
    public int isValid;

    @SerializedName("name")
    public String name;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("originalPrice")
    public String originalPrice;

    @SerializedName("overPeriodr")
    public int overPeriodr;

    @SerializedName("teacherHeadimage")
    public String teacherHeadimage;

    @SerializedName("teacherId")
    public String teacherId;

    @SerializedName("teacherInfo")
    public String teacherInfo;

    @SerializedName("teacherName")
    public String teacherName;

    /**
     * Gson reads this from the JSON key "title", not "teacherTitle". The field can be renamed
     * freely, but the annotation value must keep matching the key.
     */
    @SerializedName("title")
    public String teacherTitle;

    @SerializedName("totalPeriod")
    public int totalPeriod;

    @SerializedName("type")
    public int type;

    @SerializedName("validPeriod")
    public int validPeriod;

    /**
     * validTime is a long here but a String in CourseItemInfo, so values from the two classes
     * can't be compared without conversion.
     */
    @SerializedName("validTime")
    public long validTime;

    @SerializedName("validType")
    public int validType;

}
