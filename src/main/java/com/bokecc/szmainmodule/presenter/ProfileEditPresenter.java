package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.contract.ProfileEditContract;
import com.bokecc.szmainmodule.contract.impl.ProfileServiceImpl;
import com.bokecc.szmainmodule.view.ProfileEditView;

import java.io.File;

/**
 * Wraps four ProfileEditContract calls. Each one does nothing without an attached view, and every
 * onUnauthorized is forwarded to the view's onComplete.
 */
public class ProfileEditPresenter<T extends ProfileEditView> extends BasePresenter<T> {

    private ProfileEditContract model;

    public ProfileEditPresenter() {
        model = new ProfileServiceImpl();
    }

    /**
     * The province, city and district names and codes are passed to updateAddress in this exact
     * order: province name, province code, city name, city code, district name, district code.
     */
    public void updateAddress(String provinceName, String provinceCode, String cityName, String cityCode, String districtName, String districtCode) {
        if (viewRef.get() != null) {
            model.updateAddress(new ProfileEditContract.ProfileUpdateCallback() {
                @Override
                public void onSuccess(String address) {
                    if (viewRef.get() != null) {
                        // The address from a successful update is delivered through the view's
                        // onError.
                        viewRef.get().onError(address);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        // A failed update calls showLoading.
                        viewRef.get().showLoading();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onComplete();
                    }
                }
            }, provinceName, provinceCode, cityName, cityCode, districtName, districtCode);
        }
    }

    public void updateBirthday(String birthday) {
        if (viewRef.get() != null) {
            // birthday goes to updateBirthday. Success passes the stored birthday to onWarning, and
            // failure calls hideLoading.
            model.updateBirthday(new ProfileEditContract.FieldUpdateCallback() {
                @Override
                public void onSuccess(String birthday) {
                    if (viewRef.get() != null) {
                        viewRef.get().onWarning(birthday);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().hideLoading();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onComplete();
                    }
                }
            }, birthday);
        }
    }

    public void updateSex(int sex) {
        if (viewRef.get() != null) {
            // sex goes to updateSex. The new sex is forwarded to onErrorCode, and
            // failure calls onRefresh.
            model.updateSex(new ProfileEditContract.SexUpdateCallback() {
                @Override
                public void onSexUpdated(int sex) {
                    if (viewRef.get() != null) {
                        viewRef.get().onErrorCode(sex);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().onRefresh();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onComplete();
                    }
                }
            }, sex);
        }
    }

    public void uploadAvatar(File file) {
        if (viewRef.get() != null) {
            // The file goes to uploadAvatar. The returned avatar path reaches onErrorMessage, and
            // failure calls onLoadMore.
            model.uploadAvatar(new ProfileEditContract.AvatarUploadCallback() {
                @Override
                public void onSuccess(String avatarPath) {
                    if (viewRef.get() != null) {
                        viewRef.get().onErrorMessage(avatarPath);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().onLoadMore();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onComplete();
                    }
                }
            }, file);
        }
    }
}
