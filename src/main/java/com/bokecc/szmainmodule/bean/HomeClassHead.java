/*
 * A plain bean with no Gson annotations, so code fills it through its constructors and setters.
 * Its two nullable getters return a substitute value instead of null.
 */
package com.bokecc.szmainmodule.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页头部
 */

public class HomeClassHead {

    /**
     * getHeadName reads this field but never returns it as null.
     */
    private String headName; //头部名称

    private int menu;

    private String firstCourseClassificationId;
    private String secondCourseClassificationId;
    private String thirdCourseClassificationId;

    /**
     * This may stay null; getContentList hides that from readers.
     */
    private List<HomeClassContent> contentList;

    /**
     * Leaves every field at its default: null for the Strings and the list, 0 for menu.
     */
    public HomeClassHead() {
        super();
    }

    /**
     * Only the name and the list are set. menu stays 0 and the three classification ids stay null
     * until their setters run.
     */
    public HomeClassHead(String headName, List<HomeClassContent> contentList) {
        this.headName = headName;
        this.contentList = contentList;
    }

    /**
     * Returns "" when no name was set, so callers can use the result without a null check.
     */
    public String getHeadName() {
        return headName == null ? "" : headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public int getMenu() {
        return menu;
    }

    public void setMenu(int menu) {
        this.menu = menu;
    }

    public String getFirstCourseClassificationId() {
        return firstCourseClassificationId;
    }

    public void setFirstCourseClassificationId(String firstCourseClassificationId) {
        this.firstCourseClassificationId = firstCourseClassificationId;
    }

    public String getSecondCourseClassificationId() {
        return secondCourseClassificationId;
    }

    public void setSecondCourseClassificationId(String secondCourseClassificationId) {
        this.secondCourseClassificationId = secondCourseClassificationId;
    }

    public String getThirdCourseClassificationId() {
        return thirdCourseClassificationId;
    }

    public void setThirdCourseClassificationId(String thirdCourseClassificationId) {
        this.thirdCourseClassificationId = thirdCourseClassificationId;
    }

    /**
     * When the list is null this returns a new empty list on every call and does not store it.
     * Items added to that returned list are therefore lost; call setContentList first to get a
     * list that persists.
     */
    public List<HomeClassContent> getContentList() {
        if (contentList == null) {
            return new ArrayList<>();
        }
        return contentList;
    }

    /**
     * Stores the given reference as it is, null included.
     */
    public void setContentList(List<HomeClassContent> contentList) {
        this.contentList = contentList;
    }
}
