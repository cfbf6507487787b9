package com.bokecc.szmainmodule.view;

/**
 * Results of the profile edits: a success and a failure callback each for the address, birthday,
 * sex and avatar, and onUnauthorized when the server answers 401.
 */
public interface ProfileEditView {
    public void onAddressUpdated(String address);
    public void onBirthdayUpdated(String birthday);
    public void onSexUpdated(int sex);
    public void onAvatarUploaded(String avatarPath);
    public void onAddressUpdateFailed();
    public void onBirthdayUpdateFailed();
    public void onSexUpdateFailed();
    public void onAvatarUploadFailed();
    public void onUnauthorized();
}
