/*
 * Holds the container of the page now shown and reports whether that page's content view can still
 * scroll upward.
 */
package com.bokecc.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * ScrollableLayout 的帮助类：记住当前页的列表，判断它是否已滚到顶部
 */
public class ScrollableHelper {

    public interface ListRefreshListener {
        View getContentView();
    }

    private ListRefreshListener currentContainer;

    public void setCurrentContainer(ListRefreshListener container) {
        this.currentContainer = container;
    }

    // 当前页没有列表或列表已在顶部
    public boolean isTop() {
        if (currentContainer == null) {
            return true;
        }
        View contentView = currentContainer.getContentView();
        // Direction -1 asks whether the view can scroll up; a null content view also counts as
        // being at the top.
        return contentView == null || !ViewCompat.canScrollVertically(contentView, -1);
    }
}
