package com.bokecc.sdk.mobile.live.replay.pojo;

/**
 * 回放文档事件（翻页、动画、画笔），按时间排序和播放
 */
public interface ReplayDrawInterface {

    /**
     * 事件发生的时间（秒）
     */
    int getTime();
}
