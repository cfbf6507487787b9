/*
 * One category-page card holding the course item plus its id, name and image URL. All four fields
 * are set once in the constructor and have no setters.
 */
package com.bokecc.szmainmodule.bean;

/**
 * 分类页内容（一门课程卡片）
 */
public class HomeClassContent {

    private CourseItemInfo courseItemInfo;

    private String id;

    private String name;

    private String imgUrl;

    public HomeClassContent(CourseItemInfo courseItemInfo, String id, String name, String imgUrl) {
        this.courseItemInfo = courseItemInfo;
        this.id = id;
        this.name = name;
        this.imgUrl = imgUrl;
    }

    public CourseItemInfo getCourseItemInfo() {
        return courseItemInfo;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
