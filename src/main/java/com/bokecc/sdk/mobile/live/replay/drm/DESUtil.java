package com.bokecc.sdk.mobile.live.replay.drm;

/**
 * 回放加密视频的播放令牌（pcmtoken），交给本地DRM服务使用
 */
public class DESUtil {

    /** 当前回放视频的播放令牌 */
    public static String token;
}
