package com.bokecc.common;

/**
 * 公共资源的别名：签名用的盐值是字符串资源，取值与应用的 R 相同
 */
public final class R {

    public static final class AppStrings {
        public static final int salt = com.bokecc.onlineeducation.R.string.salt;
    }
}
