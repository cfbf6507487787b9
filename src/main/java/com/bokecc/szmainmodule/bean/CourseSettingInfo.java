/*
 * Forms a tree of settings nodes. Each node's children list holds further CourseSettingInfo
 * objects, nested as deeply as the JSON nests them.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 课程设置
 */

public class CourseSettingInfo {

    /**
     * This is null when the JSON has no "children" key and empty when the key holds an empty
     * array.
     */
    @SerializedName("children")
    public List<CourseSettingInfo> children;

    @SerializedName("enabled")
    public int enabled;

    @SerializedName("id")
    public String id;

    @SerializedName("menu")
    public int menu;

    @SerializedName("name")
    public String name;

    @SerializedName("parentId")
    public String parentId;

}
