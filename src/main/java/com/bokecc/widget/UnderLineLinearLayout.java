/*
 * Draws a vertical line behind its stacked children at x = lineMarginSide, from the first child's
 * top to the last child's bottom. It adds one dot near each child's top, drawing both line and
 * dots with a single paint.
 */
package com.bokecc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 竖直时间轴：在左侧画一条贯穿各条目的竖线，每个条目的顶部画一个圆点
 */
public class UnderLineLinearLayout extends LinearLayout {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineMarginSide;

    public UnderLineLinearLayout(Context context) {
        this(context, null);
    }

    public UnderLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // ViewGroups skip onDraw by default, so without this the line and dots would not be drawn.
        setWillNotDraw(false);
        linePaint.setColor(0xFFC8C8C8);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    // 竖线离左边的距离（px）
    public void setLineMarginSide(int lineMarginSide) {
        this.lineMarginSide = lineMarginSide;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        View last = getChildAt(getChildCount() - 1);
        float x = lineMarginSide;
        canvas.drawLine(x, first.getTop(), x, last.getBottom(), linePaint);
        // The dot radius is twice the 2 dp stroke, and its center sits two radii below the child's
        // top. At density 2 that gives a 4 px stroke, an 8 px radius and a center 16 px down.
        float radius = linePaint.getStrokeWidth() * 2;
        for (int i = 0; i < getChildCount(); i++) {
            canvas.drawCircle(x, getChildAt(i).getTop() + radius * 2, radius, linePaint);
        }
    }
}
