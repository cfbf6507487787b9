package com.bokecc.szmainmodule.contract;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * 功能：个人资料修改 网络操作 作业层
 */
public interface ProfileEditContract {

    /**
     * 更新所在地
     *
     * @param provinceName 省份名称
     * @param province     省份编码
     * @param cityName     城市名称
     * @param city         城市编码
     * @param districtName 区县名称
     * @param district     区县编码
     */
    void updateAddress(ProfileUpdateCallback callback, String provinceName, String province,
                       String cityName, String city, String districtName, String district);

    /**
     * 更新出生日期
     *
     * @param birthday 出生日期
     */
    void updateBirthday(FieldUpdateCallback callback, String birthday);

    /**
     * The new sex is returned as an int through SexUpdateCallback.onSexUpdated.
     */
    void updateSex(SexUpdateCallback callback, int sex);

    /**
     * 上传头像
     */
    void uploadAvatar(AvatarUploadCallback callback, @NonNull File file);

    /**
     * onSuccess carries the new address: the province, city and district names joined by spaces.
     */
    interface ProfileUpdateCallback {
        void onSuccess(String address);

        void onFailure();

        void onUnauthorized();
    }

    /**
     * onSuccess carries the birthday exactly as it was passed to updateBirthday.
     */
    interface FieldUpdateCallback {
        void onSuccess(String birthday);

        void onFailure();

        void onUnauthorized();
    }

    /**
     * onSuccess carries the image path string for the uploaded file.
     */
    interface AvatarUploadCallback {
        void onSuccess(String imgPath);

        void onFailure();

        void onUnauthorized();
    }

    /**
     * onUnauthorized follows onFailure on a 401 reply, as in the other callbacks here.
     */
    interface SexUpdateCallback {

        void onSexUpdated(int sex);

        void onFailure();

        void onUnauthorized();
    }
}
