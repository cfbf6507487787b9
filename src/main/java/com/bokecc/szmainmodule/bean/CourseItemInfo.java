package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 课程列表数据
 */
public class CourseItemInfo {

    @c_2(a = "coverPicture")
    public String coverPicture;

    @c_2(a = "currentPrice")
    public String currentPrice;

    @c_2(a = "description")
    public String description;

    @c_2(a = "falseData")
    public int falseData;

    @c_2(a = "id")
    public String id;

    @c_2(a = "isRecommend")
    public int isRecommend;

    @c_2(a = "name")
    public String name;

    @c_2(a = "orgId")
    public String orgId;

    @c_2(a = "type")
    public int type;

    /**
     * validTime is a String here but a long in CourseDetailInfo and TimeTableInfo. Copying it
     * between them needs a conversion.
     */
    @c_2(a = "validTime")
    public String validTime;

    @c_2(a = "validType")
    public int validType;

}
