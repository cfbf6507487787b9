package com.bokecc.sdk.mobile.ad;

import com.bokecc.sdk.mobile.exception.HuodeException;

/**
 * 广告请求回调接口
 */
public interface DWMediaADListener {

    /**
     * 前贴片返回
     *
     * @param frontADInfo 前贴片信息
     */
    void onFrontAD(FrontADInfo frontADInfo);

    /**
     * 前贴片广告请求出错
     *
     * @param e API错误详情
     */
    void onFrontADError(HuodeException e);

    /**
     * 暂停贴片返回
     *
     * @param pauseADInfo 暂停贴片信息
     */
    void onPauseAD(PauseADInfo pauseADInfo);

    /**
     * 暂停贴片广告请求出错
     *
     * @param e API错误详情
     */
    void onPauseADError(HuodeException e);
}
