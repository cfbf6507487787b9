/*
 * Describes one home-page module as Gson fills it from JSON. The module's settings sit alongside
 * pageCourseList, which is read from the "pageCourseDtoList" key. Each list element is a
 * CourseItemInfo.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页课程接口
 */

public class HomeCourseInfo {

    @SerializedName("childShow")
    public int childShow;

    @SerializedName("courseType")
    public int courseType;

    @SerializedName("firstCourseClassificationId")
    public String firstCourseClassificationId;

    @SerializedName("id")
    public String id;

    /**
     * isSameAsPc is a String, unlike this class's other scalar fields, which are ints.
     */
    @SerializedName("isSameAsPc")
    public String isSameAsPc;

    @SerializedName("menu")
    public int menu;

    @SerializedName("moduleName")
    public String moduleName;

    @SerializedName("orderingRule")
    public int orderingRule;

    @SerializedName("orgId")
    public String orgId;

    /**
     * 产品列表
     */
    @SerializedName("pageCourseDtoList")
    public List<CourseItemInfo> pageCourseList;

    @SerializedName("secondCourseClassificationId")
    public String secondCourseClassificationId;

    @SerializedName("sequence")
    public int sequence;

    /**
     * showNumber is a separate int from pageCourseList. Nothing in this class limits the list's
     * size to it.
     */
    @SerializedName("showNumber")
    public int showNumber;

    @SerializedName("thirdCourseClassificationId")
    public String thirdCourseClassificationId;

    @SerializedName("type")
    public int type;

}
