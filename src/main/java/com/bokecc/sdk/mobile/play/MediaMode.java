package com.bokecc.sdk.mobile.play;

/**
 * 播放模式；getMode() 是播放信息请求的 mediatype 参数（2 为音频，与返回的 qualities[].mediatype 一致）
 */
public enum MediaMode {
    VIDEO(1), AUDIO(2), VIDEOAUDIO(3);

    private final int mode;

    MediaMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
