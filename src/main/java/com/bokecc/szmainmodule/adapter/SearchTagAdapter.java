/*
 * Supplies views for a flow tag layout from a list of TagItem and tells it, through
 * TagSelectFilter, which positions may be selected. Each view shows the tag's name and carries its
 * TagItem as the view tag.
 */
package com.bokecc.szmainmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bokecc.szmainmodule.R;
import com.bokecc.flowtag.listener.TagSelectFilter;
import com.bokecc.widget.tag.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索-标签适配器
 */

public class SearchTagAdapter extends BaseAdapter implements TagSelectFilter{

    private List<TagItem> tags;
    private Context context;

    public SearchTagAdapter(Context context, ArrayList<TagItem> tags){
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // A null list is treated as zero tags.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates a new view on each call rather than reusing convertView.
        View view = inflater.inflate(R.layout.search_tag_item,null);
        TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);

        TagItem item = tags.get(position);
        tvTag.setText(item.getName());

        // Lets code that only holds the view get back the TagItem it shows.
        view.setTag(item);

        return view;
    }

    @Override
    public boolean canSelect(int position) {
        // position为偶数时可被选中，奇数时不能被选中。
        return position % 2 == 0;
    }
}
