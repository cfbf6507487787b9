/*
 * Callback that delivers one authorization result as an enable flag, a free time and a message.
 */
package com.bokecc.sdk.mobile.play;

/**
 * 授权验证信息
 */
public interface OnAuthMsgListener {
    void onAuthMsg(int enable, int freetime, String message);
}
