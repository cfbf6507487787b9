/*
 * Static helpers that change a TextView's paint, typeface and scrolling settings in place.
 */
package com.bokecc.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 文字样式
 */
public class TextViewUtils {

    // 标题、价格加粗
    public static void applyStyle(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }

    // 复用的条目恢复常规字体
    public static void resetView(TextView textView) {
        textView.getPaint().setFakeBoldText(false);
        textView.setTypeface(Typeface.DEFAULT);
    }

    // 单行跑马灯
    public static void setMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        textView.setMarqueeRepeatLimit(-1);
        // The marquee only runs while the view is selected, so selection is switched on here.
        textView.setSelected(true);
    }
}
