package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

import java.util.List;

/**
 * 首页课程接口
 */

public class HomeCourseInfo {

    @c_2(a = "childShow")
    public int childShow;

    @c_2(a = "courseType")
    public int courseType;

    @c_2(a = "firstCourseClassificationId")
    public String firstCourseClassificationId;

    @c_2(a = "id")
    public String id;

    /**
     * isSameAsPc is a String, not an int like the other flag fields here.
     */
    @c_2(a = "isSameAsPc")
    public String isSameAsPc;

    @c_2(a = "menu")
    public int menu;

    @c_2(a = "moduleName")
    public String moduleName;

    @c_2(a = "orderingRule")
    public int orderingRule;

    @c_2(a = "orgId")
    public String orgId;

    /**
     * 产品列表
     */
    @c_2(a = "pageCourseDtoList")
    public List<CourseItemInfo> pageCourseList;

    @c_2(a = "secondCourseClassificationId")
    public String secondCourseClassificationId;

    @c_2(a = "sequence")
    public int sequence;

    @c_2(a = "showNumber")
    public int showNumber;

    @c_2(a = "thirdCourseClassificationId")
    public String thirdCourseClassificationId;

    @c_2(a = "type")
    public int type;

}
