/*
 * Tag adapter for course filtering. It inherits everything from SearchTagAdapter except canSelect,
 * which allows every position to be selected.
 */
package com.bokecc.szmainmodule.adapter;

import android.content.Context;

import com.bokecc.widget.tag.TagItem;

import java.util.ArrayList;

/**
 * 课程筛选-标签适配器
 */

public class TagAdapter extends SearchTagAdapter {

    public TagAdapter(Context context, ArrayList<TagItem> tags){
        super(context, tags);
    }

    @Override
    public boolean canSelect(int position) {
        return true;
    }
}
