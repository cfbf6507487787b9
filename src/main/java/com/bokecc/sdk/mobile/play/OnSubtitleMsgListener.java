package com.bokecc.sdk.mobile.play;

/**
 * 字幕消息接收
 * 回调方法：
 *          onSubtitleMsg()
 *          onSecSubtitleMsg()
 *          onDefSubtitle()
 */
public interface OnSubtitleMsgListener {

    /**
     * 主SRT的字幕消息
     */
    void onSubtitleMsg(String start, int duration, String id, String raw, int type, String subId, String extra,  double displayX, String displayY);

    /**
     * 辅SRT文件的字幕消息
     */
    void onSecSubtitleMsg(String start, int duration, String id, String raw, int type, String subId, String extra, double displayX, String displayY);

    /**
     * 辅助SRT文件的ID号
     */
    void onDefSubtitle(int srtId);
}
