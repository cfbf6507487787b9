/*
 * Backs an expandable chapter list with one group per chapter and one child per entry in that
 * chapter's childrenList, reading directly from the list handed to the constructor. Group rows
 * show the chapter name. Child rows show the entry name, highlight the single entry stored by
 * setPlaying, and set text colour from the course's isValid value. Tapping a child posts an
 * EventBus Payload with code 12294 and the tapped group and child positions. setPlaying only
 * stores positions, so the highlight moves when child rows are next bound.
 */
package com.bokecc.szmainmodule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bokecc.Payload;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.bean.CourseChapterInfo;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ChapterExpandableAdapter extends BaseExpandableListAdapter {

    private ArrayList<CourseChapterInfo> chapters;
    private CourseDetailInfo courseDetail;
    private Context context;

    /**
     * Both default to 0, so the first child of the first chapter is highlighted until setPlaying
     * is called.
     */
    private int playingGroup = 0;
    private int playingChild = 0;

    public ChapterExpandableAdapter(Context context, ArrayList<CourseChapterInfo> chapters,
                                    CourseDetailInfo courseDetail) {
        this.context        = context;
        this.chapters       = chapters;
        this.courseDetail   = courseDetail;
    }

    /**
     * Does not redraw anything; the new highlight appears only when the list rebinds its child
     * views.
     */
    public void setPlaying(int grouPosition, int childPosition) {
        this.playingGroup = grouPosition;
        this.playingChild = childPosition;
    }

    @Override
    public int getGroupCount() {
        return chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapters.get(groupPosition).childrenList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the chapter name as the group object; getGroupView casts it back to String.
        return chapters.get(groupPosition).name;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChapterChild(groupPosition, childPosition);
    }

    public CourseChapterInfo.ChapterChild getChapterChild(int groupPosition,
                                                          int childPosition) {
        return chapters.get(groupPosition).childrenList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false. A child id is unique only inside
        // its group: the first child of every chapter has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        // Rows are inflated only when no recycled view is offered; otherwise the recycled row is
        // rebound in place.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.popup_vod_chapter_headview, parent, false);
        }
        TextView item = ((TextView) convertView.findViewById(R.id.header));
        item.setText(group);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final CourseChapterInfo.ChapterChild chapterChild = getChapterChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.popup_vod_chapter_childview, parent, false);
        }
        View playingFlag = convertView.findViewById(R.id.playing_flag);
        // Both branches reset the background and the flag, because a recycled row may still carry
        // the highlight of an earlier binding.
        if (groupPosition == playingGroup && childPosition == playingChild) {
            convertView.setBackgroundColor(0xAA000000);
            playingFlag.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackground(null);
            playingFlag.setVisibility(View.INVISIBLE);
        }

        TextView item = ((TextView) convertView.findViewById(R.id.child));
        item.setText(chapterChild.name);

        // The listener is replaced on every bind so a recycled row posts the positions it now
        // shows, not those it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("DemoApp", "G = " + groupPosition + ", C = " + childPosition);
                EventBus.getDefault().post(new Payload(12294, groupPosition, childPosition));
            }
        });



        // Only isValid values 1 and 0 set a colour; any other value leaves the colour from the
        // row's previous binding.
        if (courseDetail.isValid == 1) {//已报名
            item.setTextColor(Color.WHITE);
        } else if (courseDetail.isValid == 0) {//未报名

            item.setTextColor(0x88FFFFFF);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
