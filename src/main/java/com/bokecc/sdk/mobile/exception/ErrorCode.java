package com.bokecc.sdk.mobile.exception;

/**
 * Error codes of the VOD player and the ads, carried by HuodeException. The app reads 108 as
 * "视频不存在" and 109 as "视频已删除".
 */
public enum ErrorCode {
    PLAYINFO_RESULT_IS_NULL(101),
    HTTP_RESPONSE_ERROR(102),
    PLAY_REQUEST_UNKNOW_ERROR(103),
    PLAYINFO_STATUS_ERROR(104),
    COPY_IS_NULL(105),
    VIDEO_COPY_IS_NULL(106),
    AUDIO_COPY_IS_NULL(107),
    REQUEST_FAIL(108),
    VIDEO_IS_DELETED(109),
    AUTH_VERIFY_FAIL(110),
    PLAY_GET_DEFINITION_ERROR(111),
    PLAY_OFFLINE_VIDEO_UNKNOW_ERROR(112),

    AD_FRONT_REQUEST_FAIL(301),
    AD_FRONT_JSON_FAIL(302),
    AD_FRONT_JSON_IS_NULL(303),
    AD_FRONT_JSON_IS_ERROR(304),
    AD_PAUSE_REQUEST_FAIL(311),
    AD_PAUSE_JSON_FAIL(312),
    AD_PAUSE_JSON_IS_NULL(313),
    AD_PAUSE_JSON_IS_ERROR(314);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int Value() {
        return value;
    }
}
