/*
 * Builds a title bar in code. A "返回" back label is pinned to the start edge, and a title is
 * centered over the whole bar; both span the bar's full height. Because both sit in one
 * FrameLayout, the title stays centered whatever the back label's width. setTitle and
 * setBackListener only forward to the two TextViews made in the constructor.
 */
package com.bokecc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 页面顶部标题栏：左边返回，中间标题
 */
public class SZActionBarView extends FrameLayout {

    private TextView backView;
    private TextView titleView;

    public SZActionBarView(Context context) {
        this(context, null);
    }

    public SZActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backView = new TextView(context);
        backView.setText("返回");
        backView.setTextColor(Color.parseColor("#333333"));
        backView.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels for the current screen density, for example 24 px at density
        // 2. It is used as left and right padding, which widens the back label's touch area.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        backView.setPadding(padding, 0, padding, 0);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
