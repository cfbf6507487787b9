/*
 * A horizontally scrolling row of TextView tabs, one per page of the ViewPager's adapter, titled
 * by getPageTitle. setViewPager must come first: it registers a page listener that moves the
 * selection and forwards every event to the delegate, then builds the tabs. setTabSelect is where
 * tabs are recoloured, the chosen tab is scrolled toward the centre and a redraw is requested.
 * onDraw then paints a 2 dp bar under the tab at selectedPosition.
 */
package com.bokecc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的标签栏：标签取自适配器的页标题，点击切页，选中的标签变色并画下划线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = 0xFF0780EC;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * Gets each page event after the strip's own handling; may be null.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Index of the highlighted tab, also read by onDraw to place the indicator.
     */
    private int selectedPosition = 0;
    private int textColor = 0xFF333333;
    private boolean shouldExpand = false;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the tab row at least as wide as the strip, so expanded tabs can stretch across it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default, and clearing that flag lets the indicator be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // addOnPageChangeListener adds to any listeners already on the pager, so each call to
        // setViewPager adds one more.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                setTabSelect(position);
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    // 标签平分整行宽度
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Before setViewPager there are no tabs to rebuild, so the flag only takes effect when
        // setViewPager builds them.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    // 未选中标签的文字颜色
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Reapplying the selection recolours the existing tabs at once.
        setTabSelect(selectedPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // pager must already be set. With no adapter the count is 0 and the strip stays empty.
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                    setTabSelect(position);
                }
            });
            // With shouldExpand each tab has width 0 and weight 1, so the tabs share the width
            // equally; otherwise each tab is its text width plus 12 dp of padding on each side.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Reselects the pager's current page so the new tabs get their colours and the indicator
        // is drawn.
        setTabSelect(pager.getCurrentItem());
    }

    public void setTabSelect(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == position ? SELECTED_COLOR : textColor);
            tab.setSelected(i == position);
        }
        // getChildAt returns null for an out-of-range position, and scrolling is then skipped.
        View selected = tabsContainer.getChildAt(position);
        if (selected != null) {
            // The target centres the tab. A tab at left 500 that is 200 wide, in a 400 px strip,
            // gives 500 - 200 + 100 = 400. Math.max keeps tabs near the start from giving a
            // negative target.
            smoothScrollTo(Math.max(0, selected.getLeft() - getWidth() / 2 + selected.getWidth() / 2), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View selected = tabsContainer.getChildAt(selectedPosition);
        if (selected != null) {
            int height = getHeight();
            // 2 dp in pixels, drawn along the bottom edge from the tab's left to its right.
            int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            canvas.drawRect(selected.getLeft(), height - lineHeight, selected.getRight(), height, indicatorPaint);
        }
    }
}
