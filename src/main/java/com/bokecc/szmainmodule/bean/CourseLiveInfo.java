package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 课程直播列表
 */

public class CourseLiveInfo {

    @c_2(a = "assistantId")
    public String assistantId;

    @c_2(a = "assistantName")
    public String assistantName;

    @c_2(a = "buttonStatus")
    public int buttonStatus;

    @c_2(a = "courseId")
    public String courseId;

    @c_2(a = "courseName")
    public String courseName;

    /**
     * All times on this class are longs. Note that modifyTime on UserOrderInfo is a String.
     */
    @c_2(a = "createTime")
    public long createTime;

    @c_2(a = "createUser")
    public String createUser;

    @c_2(a = "endTime")
    public long endTime;

    @c_2(a = "id")
    public String id;

    @c_2(a = "isAudition")
    public int isAudition;

    @c_2(a = "mode")
    public int mode;

    @c_2(a = "modifyTime")
    public long modifyTime;

    @c_2(a = "modifyUser")
    public String modifyUser;

    @c_2(a = "name")
    public String name;

    @c_2(a = "recordId")
    public String recordId;

    @c_2(a = "roomId")
    public String roomId;

    /**
     * sequence is a String here, though it is an int in the other beans. Sorting by it is lexical,
     * so "10" comes before "9"; parse it first to get numeric order.
     */
    @c_2(a = "sequence")
    public String sequence;

    @c_2(a = "startTime")
    public long startTime;

    @c_2(a = "status")
    public int status;

    @c_2(a = "teacherId")
    public String teacherId;

    @c_2(a = "teacherName")
    public String teacherName;

    @c_2(a = "templateType")
    public int templateType;

}
