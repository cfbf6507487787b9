package com.bokecc.szmainmodule.contract;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * 功能：个人资料修改 网络操作 作业层
 */
public interface ProfileEditContract {

    /**
     * 更新用户信息
     *
     * @param userName 用户名
     * @param sex      性别
     * @param birth    年龄
     * @param address  地址
     * @param imgPath  头像地址URL
     */
    void updateProfile(ProfileUpdateCallback callback, String userName, String address, String sex,
                       String birth, String imgPath, String birthday);

    /**
     * 更新单项
     *
     * @param value    值
     */
    void updateField(FieldUpdateCallback callback, String value);

    /**
     * The resulting status is returned as an int through StatusCallback.onStatus.
     */
    void updateStatus(StatusCallback callback, int msgStatus);

    /**
     * 上传头像
     */
    void uploadAvatar(AvatarUploadCallback callback, @NonNull File file);

    /**
     * updateProfile takes userName, address, sex, birth, imgPath and then birthday. birth and
     * birthday are separate strings.
     */
    interface ProfileUpdateCallback {
        void onSuccess(String userName);

        void onFailure();

        void onComplete();
    }

    /**
     * updateField has no field-name argument, so the field it targets is fixed by the
     * implementation.
     */
    interface FieldUpdateCallback {
        void onSuccess(String value);

        void onFailure();

        void onComplete();
    }

    /**
     * onSuccess carries the image path string for the uploaded file.
     */
    interface AvatarUploadCallback {
        void onSuccess(String imgPath);

        void onFailure();

        void onComplete();
    }

    /**
     * onComplete sits beside both outcomes, as in the other callbacks here.
     */
    interface StatusCallback {

        void onStatus(int msgStatus);

        void onFailure();

        void onComplete();
    }
}
