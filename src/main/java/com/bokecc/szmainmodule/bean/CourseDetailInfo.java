package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 课程详情
 */

public class CourseDetailInfo {

    @c_2(a = "coverPicture")
    public String coverPicture;

    /**
     * Both prices are Strings. Arithmetic or comparison needs parsing first: "9.9" sorts after
     * "10" as text.
     */
    @c_2(a = "currentPrice")
    public String currentPrice;

    @c_2(a = "description")
    public String description;

    @c_2(a = "id")
    public String id;

    @c_2(a = "introduction")
    public String introduction;

    @c_2(a = "isAudition")
    public int isAudition;

    @c_2(a = "isValid")
    public int isValid;

    @c_2(a = "name")
    public String name;

    @c_2(a = "orgId")
    public String orgId;

    @c_2(a = "originalPrice")
    public String originalPrice;

    @c_2(a = "overPeriodr")
    public int overPeriodr;

    @c_2(a = "teacherHeadimage")
    public String teacherHeadimage;

    @c_2(a = "teacherId")
    public String teacherId;

    @c_2(a = "teacherInfo")
    public String teacherInfo;

    @c_2(a = "teacherName")
    public String teacherName;

    /**
     * The field is teacherTitle, but its annotation value is "title". A search by one name will
     * not find the other.
     */
    @c_2(a = "title")
    public String teacherTitle;

    @c_2(a = "totalPeriod")
    public int totalPeriod;

    @c_2(a = "type")
    public int type;

    @c_2(a = "validPeriod")
    public int validPeriod;

    /**
     * validTime is a long here but a String in CourseItemInfo.
     */
    @c_2(a = "validTime")
    public long validTime;

    @c_2(a = "validType")
    public int validType;

}
