package com.bokecc.sdk.mobile.filter;

/**
 * 指令操作响应接口(异步操作)
 */
public interface FilterExecuteAsyncTaskListener {
    /**
     * 指令操作开始
     */
    void onStart();

    /**
     * 更新指令执行进度
     *
     * @param progress
     */
    void onProgressUpdate(int progress);

    /**
     * 指令执行完成
     */
    void onFinish();

    /**
     * 指令执行成功
     */
    void onSuccess();

    /**
     * 指令执行失败
     */
    void onFailure();

    /**
     * 指令操作被取消
     */
    void onCancel();
}
