/*
 * Sets a TextView's text and background drawable from an int course type, where 1, 2 and 3 each
 * get their own label and drawable. Any other value leaves the view unchanged, so it keeps
 * whatever text and background it already had.
 */
package com.bokecc.szmainmodule.badge;

import android.widget.TextView;

import com.bokecc.szmainmodule.R;

/**
 * 功能：不同类型标签处理绑定
 */
public class TypeFlagBinder {

    /**
     * 所有类型通用
     * 类型：1 点播 2 直播 3 互动课
     */
    public static void bindFlag(int flag, TextView flagTypeBadge) {

        if (flag == 1) {
            flagTypeBadge.setText("点播");
            flagTypeBadge.setBackgroundResource(R.drawable.ic_vod_flag_bg);
        } else if (flag == 2) {
            flagTypeBadge.setText("直播");
            flagTypeBadge.setBackgroundResource(R.drawable.ic_live_flag_bg);
        } else if (flag == 3) {
            flagTypeBadge.setText("互动课");
            flagTypeBadge.setBackgroundResource(R.drawable.ic_cloudclass_flag_bg);
        }
    }

}
