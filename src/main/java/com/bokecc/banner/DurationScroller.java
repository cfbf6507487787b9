/*
 * A Scroller that runs every startScroll call for a fixed length of time. Both startScroll
 * overloads ignore any duration the caller passes and use the stored value instead; setDuration
 * changes that value for later scrolls.
 */
package com.bokecc.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚动控制器，控制滚动时间
 */
public class DurationScroller extends Scroller {
    /**
     * Length of each scroll in milliseconds. It is 800 until setDuration is called.
     */
    private int duration = 800;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public DurationScroller(Context context, Interpolator interpolator,
                            boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * The duration argument is dropped, so a caller asking for a short scroll still gets
     * this.duration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * 修改滚动时间
     *
     * @param duration 时长
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
