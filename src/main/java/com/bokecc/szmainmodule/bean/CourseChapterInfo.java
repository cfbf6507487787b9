/*
 * Models a course chapter and the items nested inside it, as Gson builds them from one JSON
 * object. The object's "children" array becomes childrenList, and each array element becomes a
 * ChapterChild filled by the same key-to-field mapping.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 课程章节
 */

public class CourseChapterInfo {

    /**
     * The JSON key is "children" but the field is childrenList. When the key is absent Gson leaves
     * this null rather than empty, so code that loops over it needs a null check first.
     */
    @SerializedName("children")
    public List<ChapterChild> childrenList;

    @SerializedName("courseId")
    public String courseId;

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("sequence")
    public int sequence;

    /**
     * ChapterChild is a non-static inner class, so creating one directly in Java needs an
     * enclosing CourseChapterInfo instance.
     */
    public class ChapterChild {

        @SerializedName("auditionType")
        public String auditionType;

        @SerializedName("courseChapterId")
        public String courseChapterId;

        @SerializedName("id")
        public String id;

        @SerializedName("isAudition")
        public int isAudition;

        @SerializedName("name")
        public String name;

        @SerializedName("resourceId")
        public String resourceId;

        @SerializedName("resourceType")
        public int resourceType;

        @SerializedName("sequence")
        public int sequence;

        @SerializedName("url")
        public String url;

    }

}
