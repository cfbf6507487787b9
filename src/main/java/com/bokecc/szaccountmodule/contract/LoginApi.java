package com.bokecc.szaccountmodule.contract;

/**
 * 登录API接口
 */
public interface LoginApi {
    /**
     * 执行登录
     * @param callback 回调
     * @param phone 手机号
     * @param password 密码
     */
    void login(LoginCallback callback, String phone, String password);

    /**
     * 保存登录账号
     * @param rememberAccount 是否记住密码
     * @param phone 手机号
     * @param password 密码
     */
    void saveLoginState(boolean rememberAccount, String phone, String password);

    interface LoginCallback {
        /**
         * 登录结果回调
         * @param success 是否成功
         */
        void onResult(boolean success);
    }
}
