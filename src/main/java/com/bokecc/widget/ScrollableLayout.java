/*
 * A vertical layout whose first child scrolls off the top before the last child gets the drag.
 * onMeasure gives the last child the layout's full height, so the children are taller than the
 * layout by the first child's height. getMaxScrollY returns that height as the scroll limit.
 * onInterceptTouchEvent decides when a vertical drag belongs to the layout, and onTouchEvent then
 * moves scrollY between 0 and that limit, sharing lastY with it.
 */
package com.bokecc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.bokecc.utils.ScrollableHelper;

/**
 * 头部可滚出的竖直布局：第一个子 View 是头部，最后一个子 View 占满整个高度；
 * 上滑先把头部滚出，之后交给当前页的列表；列表回到顶部后下滑再把头部滚回
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper helper = new ScrollableHelper();
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    private int getMaxScrollY() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1) {
            View content = getChildAt(getChildCount() - 1);
            // Measured again after super, so the last child is exactly as tall as the layout
            // itself rather than the space left under the first child.
            measureChild(content, widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    boolean headerCanHide = dy < 0 && getScrollY() < getMaxScrollY();
                    // Bringing the header back also needs helper.isTop(), so a downward drag stays
                    // with the children until that reports true.
                    boolean headerCanShow = dy > 0 && getScrollY() > 0 && helper.isTop();
                    if (headerCanHide || headerCanShow) {
                        dragging = true;
                        // Reset here so onTouchEvent measures the next move from the point of
                        // interception, not from the down event.
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Finger movement is subtracted. With scrollY 50 and the finger moving up 30 px
                // (dy -30), the target is 80, then clamped between 0 and the first child's height.
                int target = (int) Math.max(0, Math.min(getMaxScrollY(), getScrollY() - dy));
                scrollTo(0, target);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return dragging || super.onTouchEvent(ev);
        }
    }
}
