package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 轮播页
 */
public class BannerInfo {

    @c_2(a = "courseId")
    public String courseId;

    @c_2(a = "courseName")
    public String courseName;

    @c_2(a = "courseType")
    public int courseType;

    @c_2(a = "enabled")
    public int enabled;

    @c_2(a = "firstCourseClassificationId")
    public String firstCourseClassificationId;

    /**
     * id has package access, unlike every other field here. Code outside
     * com.bokecc.szmainmodule.bean cannot read it.
     */
    @c_2(a = "id")
    String id;

    @c_2(a = "orgId")
    public String orgId;

    @c_2(a = "secondCourseClassificationId")
    public String secondCourseClassificationId;

    @c_2(a = "sequence")
    public int sequence;

    @c_2(a = "slideshow")
    public String slideshow;

    @c_2(a = "thirdCourseClassificationId")
    public String thirdCourseClassificationId;

    @c_2(a = "url")
    public String url;

    /**
     * urlType, enabled and courseType are plain ints, so an absent value reads as 0.
     */
    @c_2(a = "urlType")
    public int urlType;

}
