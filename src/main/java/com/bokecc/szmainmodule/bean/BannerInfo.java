/*
 * Holds one carousel entry as Gson builds it from a JSON object. Each field takes the value under
 * the key named in its @SerializedName. A key missing from the JSON leaves the Java default: null
 * for the Strings and 0 for the ints.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 轮播页
 */
public class BannerInfo {

    @SerializedName("courseId")
    public String courseId;

    @SerializedName("courseName")
    public String courseName;

    @SerializedName("courseType")
    public int courseType;

    @SerializedName("enabled")
    public int enabled;

    @SerializedName("firstCourseClassificationId")
    public String firstCourseClassificationId;

    /**
     * This is the only field without public access, so only classes in this package can read it.
     */
    @SerializedName("id")
    String id;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("secondCourseClassificationId")
    public String secondCourseClassificationId;

    @SerializedName("sequence")
    public int sequence;

    @SerializedName("slideshow")
    public String slideshow;

    @SerializedName("thirdCourseClassificationId")
    public String thirdCourseClassificationId;

    @SerializedName("url")
    public String url;

    @SerializedName("urlType")
    public int urlType;

}
