package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 排期表课程
 */
public class TimeTableInfo {

    @c_2(a = "buttonStatus")
    public int buttonStatus;

    @c_2(a = "courseLiveId")
    public String courseLiveId;

    @c_2(a = "courseLiveName")
    public String courseLiveName;

    @c_2(a = "coverPicture")
    public String coverPicture;

    @c_2(a = "enabled")
    public int enabled;

    @c_2(a = "endTime")
    public long endTime;

    @c_2(a = "firstCourseClassificationId")
    public String firstCourseClassificationId;

    @c_2(a = "id")
    public String id;

    @c_2(a = "isRecommend")
    public int isRecommend;

    /**
     * liveStatus is an int here but a String in RecentLiveInfo.
     */
    @c_2(a = "liveStatus")
    public int liveStatus;

    @c_2(a = "name")
    public String name;

    @c_2(a = "orgId")
    public String orgId;

    /**
     * payTime, startTime and endTime are all longs, so an absent value reads as 0.
     */
    @c_2(a = "payTime")
    public long payTime;

    @c_2(a = "recordId")
    public String recordId;

    @c_2(a = "roomId")
    public String roomId;

    @c_2(a = "secondCourseClassificationId")
    public String secondCourseClassificationId;

    @c_2(a = "startTime")
    public long startTime;

    @c_2(a = "teacherHeadImg")
    public String teacherHeadImg;

    @c_2(a = "teacherId")
    public String teacherId;

    @c_2(a = "teacherName")
    public String teacherName;

    @c_2(a = "thirdCourseClassificationId")
    public String thirdCourseClassificationId;

    @c_2(a = "type")
    public int type;

    /**
     * validTime is a long here, as in CourseDetailInfo. In CourseItemInfo and UserOrderInfo it is
     * a String.
     */
    @c_2(a = "validTime")
    public long validTime;

    @c_2(a = "validPeriod")
    public int validPeriod;

    @c_2(a = "validType")
    public int validType;

}
