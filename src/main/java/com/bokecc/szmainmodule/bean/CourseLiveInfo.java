/*
 * Describes one live session belonging to a course, filled by Gson from JSON keys matching the
 * field names. Four of its time fields are longs: createTime, modifyTime, startTime and endTime.
 * The session also carries a roomId and a recordId.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 课程直播列表
 */

public class CourseLiveInfo {

    @SerializedName("assistantId")
    public String assistantId;

    @SerializedName("assistantName")
    public String assistantName;

    @SerializedName("buttonStatus")
    public int buttonStatus;

    @SerializedName("courseId")
    public String courseId;

    @SerializedName("courseName")
    public String courseName;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("createUser")
    public String createUser;

    @SerializedName("endTime")
    public long endTime;

    @SerializedName("id")
    public String id;

    @SerializedName("isAudition")
    public int isAudition;

    @SerializedName("mode")
    public int mode;

    @SerializedName("modifyTime")
    public long modifyTime;

    @SerializedName("modifyUser")
    public String modifyUser;

    @SerializedName("name")
    public String name;

    @SerializedName("recordId")
    public String recordId;

    @SerializedName("roomId")
    public String roomId;

    /**
     * sequence is a String here, while the other beans declare it an int. Sorting on it therefore
     * compares text, which puts "10" before "9".
     */
    @SerializedName("sequence")
    public String sequence;

    /**
     * startTime and endTime are both longs, so the length of a session is endTime minus startTime
     * in the same unit.
     */
    @SerializedName("startTime")
    public long startTime;

    @SerializedName("status")
    public int status;

    @SerializedName("teacherId")
    public String teacherId;

    @SerializedName("teacherName")
    public String teacherName;

    @SerializedName("templateType")
    public int templateType;

}
