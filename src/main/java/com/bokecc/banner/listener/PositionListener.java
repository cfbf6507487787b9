package com.bokecc.banner.listener;

public interface PositionListener {
    /**
     * 位置回调
     *
     * @param position 位置
     */
    void onPositionChanged(int position);
}
