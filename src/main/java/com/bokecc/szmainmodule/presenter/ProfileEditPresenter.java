package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.contract.ProfileEditContract;
import com.bokecc.szmainmodule.contract.impl.ProfileServiceImpl;
import com.bokecc.szmainmodule.view.ProfileEditView;

import java.io.File;

/**
 * Wraps four ProfileEditContract calls. Each one does nothing without an attached view, and every
 * onUnauthorized is forwarded to the view's onUnauthorized.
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
                        // onAddressUpdated.
                        viewRef.get().onAddressUpdated(address);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        // A failed update calls onAddressUpdateFailed.
                        viewRef.get().onAddressUpdateFailed();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onUnauthorized();
                    }
                }
            }, provinceName, provinceCode, cityName, cityCode, districtName, districtCode);
        }
    }

    public void updateBirthday(String birthday) {
        if (viewRef.get() != null) {
            // birthday goes to updateBirthday. Success passes the stored birthday to
            // onBirthdayUpdated, and failure calls onBirthdayUpdateFailed.
            model.updateBirthday(new ProfileEditContract.FieldUpdateCallback() {
                @Override
                public void onSuccess(String birthday) {
                    if (viewRef.get() != null) {
                        viewRef.get().onBirthdayUpdated(birthday);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().onBirthdayUpdateFailed();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onUnauthorized();
                    }
                }
            }, birthday);
        }
    }

    public void updateSex(int sex) {
        if (viewRef.get() != null) {
            // sex goes to updateSex. The new sex is forwarded to onSexUpdated, and
            // failure calls onSexUpdateFailed.
            model.updateSex(new ProfileEditContract.SexUpdateCallback() {
                @Override
                public void onSexUpdated(int sex) {
                    if (viewRef.get() != null) {
                        viewRef.get().onSexUpdated(sex);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().onSexUpdateFailed();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onUnauthorized();
                    }
                }
            }, sex);
        }
    }

    public void uploadAvatar(File file) {
        if (viewRef.get() != null) {
            // The file goes to uploadAvatar. The returned avatar path reaches onAvatarUploaded, and
            // failure calls onAvatarUploadFailed.
            model.uploadAvatar(new ProfileEditContract.AvatarUploadCallback() {
                @Override
                public void onSuccess(String avatarPath) {
                    if (viewRef.get() != null) {
                        viewRef.get().onAvatarUploaded(avatarPath);
                    }
                }

                @Override
                public void onFailure() {
                    if (viewRef.get() != null) {
                        viewRef.get().onAvatarUploadFailed();
                    }
                }

                @Override
                public void onUnauthorized() {
                    if (viewRef.get() != null) {
                        viewRef.get().onUnauthorized();
                    }
                }
            }, file);
        }
    }
}
