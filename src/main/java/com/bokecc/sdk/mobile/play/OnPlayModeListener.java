/*
 * Callback that reports a single MediaMode value: VIDEO, AUDIO or VIDEOAUDIO.
 */
package com.bokecc.sdk.mobile.play;

/**
 * 返回视频支持的播放模式；没有可播放的副本时为 null
 */
public interface OnPlayModeListener {
    void onPlayMode(MediaMode mediaMode);
}
