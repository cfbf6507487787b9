package com.bokecc.szaccountmodule.contract;

/**
 * 手机验证API接口
 */
public interface PhoneVerifyApi {
    /**
     * 检查手机号
     * @param callback 回调
     * @param phone 手机号
     */
    void checkPhone(PhoneCheckCallback callback, String phone);

    /**
     * 发送验证码
     * @param callback 回调
     * @param phone 手机号
     */
    void sendAuthCode(SendCodeCallback callback, String phone);

    /**
     * 校验验证码
     * @param callback 回调
     * @param phone 手机号
     * @param authCode 验证码
     */
    void checkAuthCode(VerifyCallback callback, String phone, String authCode);

    interface PhoneCheckCallback {
        /**
         * 手机号检查结果回调
         * @param success 是否成功
         */
        void onResult(boolean success);

        /**
         * 手机号检查消息回调
         * @param message 消息内容
         */
        void onMessage(String message);
    }

    interface SendCodeCallback {
        /**
         * 发送验证码结果回调
         * @param success 是否成功
         */
        void onResult(boolean success);
    }

    interface VerifyCallback {
        /**
         * 验证码校验结果回调
         * @param success 是否成功
         */
        void onResult(boolean success);
    }
}
