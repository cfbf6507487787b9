/*
 * Converts dp to pixels with the screen density, adding 0.5 so the int cast rounds positive values
 * to the nearest pixel.
 */
package com.bokecc.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
