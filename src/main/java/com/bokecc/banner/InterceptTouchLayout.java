/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it turns mostly horizontal, so a
 * child that scrolls sideways keeps the touch events while vertical pulls still reach the refresh
 * handling. The down point is recorded on ACTION_DOWN and each move is measured against it. The
 * horizontal flag is cleared on down, up and cancel.
 */
package com.bokecc.banner;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 横向滑动时不拦截 touch 事件，交给子 View 处理
 */
public class InterceptTouchLayout extends SwipeRefreshLayout {

    /**
     * True once the current gesture has been judged horizontal. It stays true until the gesture
     * ends, so no later move in that gesture is intercepted.
     */
    private boolean isDragging;
    private final int touchSlop;
    private float downY;
    private float downX;

    public InterceptTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    return false;
                }

                final float y = ev.getY();
                final float x = ev.getX();
                final float diffY = Math.abs(y - downY);
                final float diffX = Math.abs(x - downX);

                // A move counts as horizontal only if it passes the slop and moves further across
                // than down. With a slop of 16, moving 20 px across and 5 down is horizontal, but
                // 20 across and 30 down goes to the parent's logic.
                if (diffX > touchSlop && diffX > diffY) {
                    isDragging = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
