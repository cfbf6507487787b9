package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

import java.util.List;

/**
 * 课程设置
 */

public class CourseSettingInfo {

    /**
     * This class nests its own type. Any recursion over children must stop at a null or empty
     * list.
     */
    @c_2(a = "children")
    public List<CourseSettingInfo> children;

    @c_2(a = "enabled")
    public int enabled;

    @c_2(a = "id")
    public String id;

    @c_2(a = "menu")
    public int menu;

    @c_2(a = "name")
    public String name;

    @c_2(a = "parentId")
    public String parentId;

}
