package com.bokecc.szaccountmodule;

/**
 * 账号模块的资源 id（取 R 中的值）
 */
public final class AccountResources {

    public static final class AccountLayouts {
        public static final int activity_user_set_password = R.layout.activity_user_set_password;
    }

    public static final class AccountIds {
        public static final int setting_back = R.id.setting_back;
        public static final int complete_set_new_password = R.id.complete_set_new_password;
        public static final int password = R.id.password;
        public static final int confirm_password = R.id.confirm_password;
    }
}
