package com.bokecc.szmainmodule.presenter;

import com.bokecc.base.BasePresenter;
import com.bokecc.szmainmodule.contract.ProfileEditContract;
import com.bokecc.szmainmodule.contract.impl.ProfileServiceImpl;
import com.bokecc.szmainmodule.view.OrderView;

import java.io.File;

/**
 * Wraps four ProfileEditContract calls. Each one does nothing without an attached view, and every
 * onUnauthorized is forwarded to the view's onComplete.
 */
public class ProfileEditPresenter<T extends OrderView> extends BasePresenter<T> {

    private ProfileEditContract model;

    public ProfileEditPresenter() {
        model = new ProfileServiceImpl();
    }

    /**
     * The province, city and district names and codes are passed to updateAddress in this exact
     * order: province name, province code, city name, city code, district name, district code.
     */
    public void uploadFiles(String name, String image, String province, String city, String signature, String sex) {
        if (viewRef.get() != null) {
            model.updateAddress(new ProfileEditContract.ProfileUpdateCallback() {
                @Override
                public void onSuccess(String avatarId) {
                    if (viewRef.get() != null) {
                        // The avatarId from a successful update is delivered through the view's
                        // onError.
                        viewRef.get().onError(avatarId);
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
            }, name, image, province, city, signature, sex);
        }
    }

    public void downloadUrl(String imageUrl) {
        if (viewRef.get() != null) {
            // imageUrl goes to updateBirthday. Success passes the returned imgUrl to onWarning, and
            // failure calls hideLoading.
            model.updateBirthday(new ProfileEditContract.FieldUpdateCallback() {
                @Override
                public void onSuccess(String imgUrl) {
                    if (viewRef.get() != null) {
                        viewRef.get().onWarning(imgUrl);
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
            }, imageUrl);
        }
    }

    public void downloadById(int pageIndex) {
        if (viewRef.get() != null) {
            // pageIndex goes to updateSex. The new sex is forwarded to onErrorCode, and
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
            }, pageIndex);
        }
    }

    public void uploadFile(File file) {
        if (viewRef.get() != null) {
            // The file goes to uploadAvatar. The returned avatarId reaches onErrorMessage, and
            // failure calls onLoadMore.
            model.uploadAvatar(new ProfileEditContract.AvatarUploadCallback() {
                @Override
                public void onSuccess(String avatarId) {
                    if (viewRef.get() != null) {
                        viewRef.get().onErrorMessage(avatarId);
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
