package com.bokecc.szaccountmodule.contract;

/**
 * 更改密码API接口
 */
public interface ChangePasswordApi {
    /**
     * 更改密码
     * @param callback 回调
     * @param phone 手机号
     * @param newPassword 新的密码
     */
    void changePassword(ChangePasswordCallback callback, String phone, String newPassword);

    interface ChangePasswordCallback {
        /**
         * 更改密码结果回调
         * @param success 是否成功
         */
        void onResult(boolean success);
    }
}
