/*
 * Names of the SharedPreferences files and keys used by the prefs package, grouped by file:
 * account data, user info, and main-page flags. These strings are what is written to storage, so
 * renaming one leaves previously saved data under the old name. A key only has to be unique within
 * its own file.
 */
package com.bokecc.datastore.prefs;

/**
 * Package-private, so only classes in this package, such as AccountPrefs, can use these names.
 */
final class PrefKeys {
    //账号文件
    public static final String ACCOUNT_PREFS_FILE = "sp_account_file";
    //机构id
    public static final String ACCOUNT_ORG_ID = "account_org_id";
    //子机构id
    public static final String ACCOUNT_CHILD_ORG_ID = "account_child_org_id";
    //机构二级域名
    public static final String ACCOUNT_ORG_DOMAIN_NAME = "account_org_domain_name";
    //注册协议
    public static final String ACCOUNT_REGISTER_POLICY = "account_register_policy";
    //服务协议
    public static final String ACCOUNT_SERVICE_POLICY = "account_service_policy";
    //登陆状态
    public static final String ACCOUNT_LOGIN_STATUS = "account_login_status";
    // 用户秘钥
    public static final String ACCOUNT_VIDEO_KEY = "account_video_key";
    //帐号的userid
    public static final String ACCOUNT_USER_ID = "account_userid";
    //上次登陆的手机号
    public static final String LAST_PHONE_NUM = "last_phone_num";
    //上次登陆的手机号密码
    public static final String LAST_PHONE_PASSWORD = "last_phone_password";

    //用户信息文件
    public static final String USER_INFO_PREFS_FILE = "sp_user_info_file";
    //用户token
    public static final String USER_TOKEN = "user_token";
    //用户名称
    public static final String USER_INFO_NAME = "user_info_name";
    //头像地址
    public static final String USER_INFO_HEAD_AVATAR = "user_info_head_avatar";
    //手机号码
    public static final String USER_INFO_PHONE = "user_info_phone";
    //性别
    public static final String USER_INFO_BIRTH_SEX = "user_info_birth_sex";
    //生日
    public static final String USER_INFO_BIRTH_DATE = "user_info_birth_date";
    //地址
    public static final String USER_INFO_ADDRESS = "user_info_address";

    //主页控制的文件
    public static final String MAIN_FUNCTION_PREFS_FILE = "sz_main_function_file";
    //是否需要刷新听课列表列表
    public static final String NEED_REFRESH_LISTEN_CLASS_LIST = "need_refresh_listen_class_list";
    //用户搜索历史的缓存
    public static final String SEARCH_HISTORY_LIST_CACHE = "search_history_list_cache";
}
