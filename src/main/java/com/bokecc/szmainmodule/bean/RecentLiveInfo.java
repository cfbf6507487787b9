package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 最近直播信息
 */

public class RecentLiveInfo {

    @c_2(a = "courseLiveName")
    public String courseLiveName;

    @c_2(a = "endTime")
    public long endTime;

    @c_2(a = "id")
    public String id;

    /**
     * liveStatus is a String here but an int in TimeTableInfo. Values from the two cannot be
     * compared directly.
     */
    @c_2(a = "liveStatus")
    public String liveStatus;

    @c_2(a = "name")
    public String name;

    @c_2(a = "orgId")
    public String orgId;

    @c_2(a = "startTime")
    public long startTime;

    @c_2(a = "teacherHeadImg")
    public String teacherHeadImg;

    @c_2(a = "teacherId")
    public String teacherId;

    @c_2(a = "teacherName")
    public String teacherName;

}
