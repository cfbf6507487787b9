/*
 * Shows a course's chapters and their sections in a popup that slides in from the right. Every
 * chapter is expanded, and chapter headers cannot be collapsed. The constructor inflates the
 * layout and builds the PopupWindow. bindChapters attaches a fresh adapter and marks the stored
 * playing position. setSelection updates that position whether or not a list is bound yet. show
 * displays the popup and passes its dismissal on to the caller's listener.
 */
package com.bokecc.szmainmodule.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.activity.VodDetailActivity;
import com.bokecc.szmainmodule.adapter.ChapterExpandableAdapter;
import com.bokecc.szmainmodule.bean.CourseChapterInfo;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;

import java.util.ArrayList;

public class ChapterPopup {

    private Context context;

    private PopupWindow popupWindow;
    private View contentView;
    private ExpandableListView chapterList;

    /**
     * These are the chapter and section handed to the adapter as playing when it is bound; both
     * stay 0 until setSelection runs.
     */
    private int selectedChapter = 0;
    private int selectedSection = 0;
    private ChapterExpandableAdapter adapter;

    public ChapterPopup(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_vod_selected_works, null);
        // Width wraps the list and height fills the parent. The final true makes the window
        // focusable, so it takes input focus while it is open.
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,true);
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);

        chapterList = contentView.findViewById(R.id.video_chapter_listview);
        chapterList.setDividerHeight(0);
        chapterList.setGroupIndicator(null);
    }

    public void bindChapters(CourseDetailInfo courseDetailInfo, ArrayList<CourseChapterInfo> chapterInfos) {
        // Each call builds a new adapter and reapplies the stored selection at once, so a
        // selection made before binding takes effect here.
        adapter = new ChapterExpandableAdapter(context, chapterInfos, courseDetailInfo);
        chapterList.setAdapter(adapter);
        adapter.setPlaying(selectedChapter, selectedSection);

        // Consuming the header click stops the list's default collapse toggle from running, so the
        // groups expanded below stay open.
        chapterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //父列表被选中时截获点击事件
                return true;
            }
        });

        if (chapterInfos.size() >= 1) {
            // Every chapter is expanded, and an empty list expands nothing. chapterInfos must be
            // non-null because its size is read.
            for (int i = 0; i < chapterInfos.size(); i++) {
                chapterList.expandGroup(i);
            }
        }
    }

    public void setSelection(int chapter, int section) {
        selectedChapter = chapter;
        selectedSection = section;
        // Before bindChapters there is no adapter, so the values are only stored and are applied
        // when binding happens.
        if (adapter != null) {
            adapter.setPlaying(chapter, section);
            adapter.notifyDataSetChanged();
        }
    }

    public void show(View parentView, VodDetailActivity.PopupDismissListener listener) {
        popupWindow.showAtLocation(parentView, Gravity.RIGHT, 0, 600);
        // The listener is called directly on dismissal, so it must not be null.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false consumes nothing and leaves each touch to the view's normal
                // handling.
                return false;
            }
        });

    }

}
