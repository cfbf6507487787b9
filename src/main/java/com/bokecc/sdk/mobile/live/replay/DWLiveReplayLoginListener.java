package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;

/**
 * 回放登录回调
 */
public interface DWLiveReplayLoginListener {

    /**
     * 登录成功
     */
    void onLogin(TemplateInfo templateInfo);

    /**
     * 登录失败
     */
    void onException(DWLiveException exception);
}
