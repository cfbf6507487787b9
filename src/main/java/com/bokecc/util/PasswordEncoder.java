/*
 * Returns whatever Md5Encrypt.md5 produces for the password, with no other change applied.
 */
package com.bokecc.util;

import com.bokecc.sdk.mobile.live.util.Md5Encrypt;

/**
 * 密码在发送前做 MD5，明文不上传
 */
public class PasswordEncoder {

    public static String encode(String password) {
        return Md5Encrypt.md5(password);
    }
}
