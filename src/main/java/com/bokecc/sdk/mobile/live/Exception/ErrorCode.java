package com.bokecc.sdk.mobile.live.Exception;

/**
 * 直播/回放错误码
 */
public enum ErrorCode {
    /** 处理失败（返回数据解析错误等） */
    PROCESS_FAIL,
    /** 网络错误 */
    NETWORK_ERROR,
    /** 请求无效（服务端拒绝） */
    INVALID_REQUEST
}
