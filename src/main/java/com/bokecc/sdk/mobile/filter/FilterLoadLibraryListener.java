package com.bokecc.sdk.mobile.filter;

/**
 * FFMpeg指令集so库加载相关接口
 */
public interface FilterLoadLibraryListener {
    /**
     * FFMpeg指令集加载完成
     */
    void onFinish();

    /**
     * FFMpeg指令集加载成功
     */
    void onSucess();

    /**
     * FFMpeg指令集加载失败
     */
    void onFailure();
}
