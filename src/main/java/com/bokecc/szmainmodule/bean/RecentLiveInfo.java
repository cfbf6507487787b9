/*
 * Holds one recent live session with its teacher, filled by Gson from JSON keys matching the field
 * names.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 最近直播信息
 */

public class RecentLiveInfo {

    @SerializedName("courseLiveName")
    public String courseLiveName;

    @SerializedName("endTime")
    public long endTime;

    @SerializedName("id")
    public String id;

    /**
     * liveStatus is a String here, while TimeTableInfo declares it an int.
     */
    @SerializedName("liveStatus")
    public String liveStatus;

    @SerializedName("name")
    public String name;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("startTime")
    public long startTime;

    @SerializedName("teacherHeadImg")
    public String teacherHeadImg;

    @SerializedName("teacherId")
    public String teacherId;

    @SerializedName("teacherName")
    public String teacherName;

}
