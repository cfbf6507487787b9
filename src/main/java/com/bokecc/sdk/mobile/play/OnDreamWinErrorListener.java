/*
 * Single-method callback that hands the failure to the caller as a HuodeException.
 */
package com.bokecc.sdk.mobile.play;

import com.bokecc.sdk.mobile.exception.HuodeException;

/**
 * 播放信息请求或解析出错时回调（在后台线程）
 */
public interface OnDreamWinErrorListener {
    void onPlayError(HuodeException e);
}
