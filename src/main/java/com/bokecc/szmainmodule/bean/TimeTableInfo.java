/*
 * Describes one course entry in a timetable as Gson fills it from JSON. It combines the live
 * session's fields (room, record, start and end times, status), the teacher, the course's three
 * classification ids, and its payment and validity fields.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 排期表课程
 */
public class TimeTableInfo {

    @SerializedName("buttonStatus")
    public int buttonStatus;

    @SerializedName("courseLiveId")
    public String courseLiveId;

    @SerializedName("courseLiveName")
    public String courseLiveName;

    @SerializedName("coverPicture")
    public String coverPicture;

    @SerializedName("enabled")
    public int enabled;

    /**
     * startTime and endTime are longs, like those in CourseLiveInfo, so values from the two
     * classes compare directly.
     */
    @SerializedName("endTime")
    public long endTime;

    @SerializedName("firstCourseClassificationId")
    public String firstCourseClassificationId;

    @SerializedName("id")
    public String id;

    @SerializedName("isRecommend")
    public int isRecommend;

    /**
     * liveStatus is an int here but a String in RecentLiveInfo. Code that handles both classes has
     * to convert one of them.
     */
    @SerializedName("liveStatus")
    public int liveStatus;

    @SerializedName("name")
    public String name;

    @SerializedName("orgId")
    public String orgId;

    /**
     * payTime is a long, matching the field of the same name in UserOrderInfo.
     */
    @SerializedName("payTime")
    public long payTime;

    @SerializedName("recordId")
    public String recordId;

    @SerializedName("roomId")
    public String roomId;

    @SerializedName("secondCourseClassificationId")
    public String secondCourseClassificationId;

    @SerializedName("startTime")
    public long startTime;

    @SerializedName("teacherHeadImg")
    public String teacherHeadImg;

    @SerializedName("teacherId")
    public String teacherId;

    @SerializedName("teacherName")
    public String teacherName;

    @SerializedName("thirdCourseClassificationId")
    public String thirdCourseClassificationId;

    @SerializedName("type")
    public int type;

    /**
     * validTime is a long here, as in CourseDetailInfo, while CourseItemInfo keeps it as a String.
     */
    @SerializedName("validTime")
    public long validTime;

    @SerializedName("validPeriod")
    public int validPeriod;

    @SerializedName("validType")
    public int validType;

}
