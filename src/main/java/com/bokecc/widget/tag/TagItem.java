/*
 * Holds a tag's name, fixed at construction, and a checked flag that starts false and can be
 * changed.
 */
package com.bokecc.widget.tag;

/**
 * 标签数据：名称和是否选中
 */
public class TagItem {

    private String name;
    private boolean checked;

    public TagItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
