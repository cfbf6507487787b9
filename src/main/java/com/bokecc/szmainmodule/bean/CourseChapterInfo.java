package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

import java.util.List;

/**
 * 课程章节
 */

public class CourseChapterInfo {

    /**
     * Each chapter holds its own list of children. Code walking it must allow for a null or empty
     * list.
     */
    @c_2(a = "children")
    public List<ChapterChild> childrenList;

    @c_2(a = "courseId")
    public String courseId;

    @c_2(a = "id")
    public String id;

    @c_2(a = "name")
    public String name;

    @c_2(a = "orgId")
    public String orgId;

    @c_2(a = "sequence")
    public int sequence;

    /**
     * This is a non-static inner class, so every ChapterChild instance needs an enclosing
     * CourseChapterInfo instance.
     */
    public class ChapterChild {

        @c_2(a = "auditionType")
        public String auditionType;

        @c_2(a = "courseChapterId")
        public String courseChapterId;

        @c_2(a = "id")
        public String id;

        @c_2(a = "isAudition")
        public int isAudition;

        @c_2(a = "name")
        public String name;

        @c_2(a = "resourceId")
        public String resourceId;

        @c_2(a = "resourceType")
        public int resourceType;

        @c_2(a = "sequence")
        public int sequence;

        @c_2(a = "url")
        public String url;

    }

}
