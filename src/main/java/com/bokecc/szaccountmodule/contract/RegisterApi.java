package com.bokecc.szaccountmodule.contract;

/**
 * 注册API接口
 */
public interface RegisterApi {
    /**
     * 发送验证码
     * @param callback 回调
     * @param phone 手机号
     */
    void sendAuthCode(SendCodeCallback callback, String phone);

    /**
     * 执行注册
     * @param callback 回调
     * @param phone 手机号
     * @param password 密码
     * @param authCode 验证码
     */
    void register(RegisterCallback callback, String phone, String password, String authCode);

    interface SendCodeCallback {
        /**
         * 发送验证码结果回调
         * @param success 是否成功
         */
        void onResult(boolean success);
    }

    interface RegisterCallback {
        /**
         * 注册结果回调
         * @param success 是否成功
         */
        void onResult(boolean success);
    }
}
