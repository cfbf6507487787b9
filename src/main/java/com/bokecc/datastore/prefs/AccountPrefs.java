/*
 * Typed getters and setters for account, profile and home-page values, stored in SharedPreferences
 * through PrefsHelper. Each method pairs one file name with one key from PrefKeys, and a getter
 * must use the same pair as its setter or the saved value is never read back. When nothing is
 * stored, Strings default to an empty string and ints to 0. Login and organization data are in the
 * account file, while the token and profile fields are in the user info file.
 */
package com.bokecc.datastore.prefs;

import android.content.Context;

import com.bokecc.util.DateUtils;

import java.util.Date;

/**
 * Holder of static accessors with no state. Every call reads or writes storage directly, with no
 * in-memory cache.
 */
public final class AccountPrefs {
    /**
     * Returns an empty string when no org id has been saved. With a null context, PrefsHelper
     * returns null instead.
     */
    public static String getOrgId(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_ORG_ID, "");
    }

    public static void setOrgId(Context context, String orgId) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_ORG_ID, orgId);
    }

    public static String getChildOrgId(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_CHILD_ORG_ID, "");
    }

    public static void setChildOrgId(Context context, String childOrgId) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_CHILD_ORG_ID, childOrgId);
    }

    public static String getOrgDomainName(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_ORG_DOMAIN_NAME, "");
    }

    public static void setOrgDomainName(Context context, String orgDomainName) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_ORG_DOMAIN_NAME, orgDomainName);
    }

    public static String getRegisterPolicy(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_REGISTER_POLICY, "");
    }

    public static void setRegisterPolicy(Context context, String registerPolicy) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_REGISTER_POLICY, registerPolicy);
    }

    public static String getServicePolicy(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_SERVICE_POLICY, "");
    }

    public static void setServicePolicy(Context context, String servicePolicy) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_SERVICE_POLICY, servicePolicy);
    }

    public static void setVideoKey(Context context, String videoKey) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_VIDEO_KEY, videoKey);
    }

    public static String getVideoKey(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_VIDEO_KEY, "");
    }

    public static void setUserId(Context context, String userId) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_USER_ID, userId);
    }

    public static String getUserId(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_USER_ID, "");
    }

    /**
     * The Object from PrefsHelper is unboxed to int; a status that was never set reads as the
     * default 0.
     */
    public static int getLoginStatus(Context context) {
        return (int) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_LOGIN_STATUS, 0);
    }

    public static void setLoginStatus(Context context, int loginStatus) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.ACCOUNT_LOGIN_STATUS, loginStatus);
    }

    public static String getLastPhoneNum(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.LAST_PHONE_NUM, "");
    }

    public static void setLastPhoneNum(Context context, String phoneNum) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.LAST_PHONE_NUM, phoneNum);
    }

    public static String getLastPhonePassword(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.LAST_PHONE_PASSWORD, "");
    }

    public static void setLastPhonePassword(Context context, String phonePassword) {
        PrefsHelper.putValue(context, PrefKeys.ACCOUNT_PREFS_FILE, PrefKeys.LAST_PHONE_PASSWORD, phonePassword);
    }

    /**
     * The token is kept in the user info file rather than the account file, along with the profile
     * fields below.
     */
    public static String getUserToken(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_TOKEN, "");
    }

    public static void setUserToken(Context context, String token) {
        PrefsHelper.putValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_TOKEN, token);
    }

    public static String getUserName(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_NAME, "");
    }

    public static void setUserName(Context context, String userName) {
        PrefsHelper.putValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_NAME, userName);
    }

    public static String getUserAvatar(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_HEAD_AVATAR, "");
    }

    public static void setUserAvatar(Context context, String avatarUrl) {
        PrefsHelper.putValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_HEAD_AVATAR, avatarUrl);
    }

    public static String getUserPhone(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_PHONE, "");
    }

    public static void setUserPhone(Context context, String phoneNum) {
        PrefsHelper.putValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_PHONE, phoneNum);
    }

    /**
     * Stored as an int with default 0, so an unset value reads the same as a saved 0.
     */
    public static int getUserBirthSex(Context context) {
        return (int) PrefsHelper.getValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_BIRTH_SEX, 0);
    }

    public static void setUserBirthSex(Context context, int birthSex) {
        PrefsHelper.putValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_BIRTH_SEX, birthSex);
    }

    /**
     * Unlike the other getters, the default is computed on each call. With nothing stored, it
     * returns today's date as formatted by DateUtils.formatDate, so the result changes from day to
     * day.
     */
    public static String getUserBirthDate(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_BIRTH_DATE, DateUtils.formatDate(new Date()));
    }

    public static void setUserBirthDate(Context context, String birthDate) {
        PrefsHelper.putValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_BIRTH_DATE, birthDate);
    }

    public static String getUserAddress(Context context) {
        return (String) PrefsHelper.getValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_ADDRESS, "");
    }

    public static void setUserAddress(Context context, String address) {
        PrefsHelper.putValue(context, PrefKeys.USER_INFO_PREFS_FILE, PrefKeys.USER_INFO_ADDRESS, address);
    }

    /**
     * The refresh flag is stored in the separate main function file as an int and reads back as 0
     * when never set.
     */
    public static void setNeedRefreshListenClassList(Context context, int needRefresh) {
        PrefsHelper.putValue(context, PrefKeys.MAIN_FUNCTION_PREFS_FILE, PrefKeys.NEED_REFRESH_LISTEN_CLASS_LIST, needRefresh);
    }

    public static int getNeedRefreshListenClassList(Context context) {
        return (int) PrefsHelper.getValue(context, PrefKeys.MAIN_FUNCTION_PREFS_FILE, PrefKeys.NEED_REFRESH_LISTEN_CLASS_LIST, 0);
    }
}
