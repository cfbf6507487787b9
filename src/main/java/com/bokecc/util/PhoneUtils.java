/*
 * Accepts exactly eleven ASCII digits; null, spaces, dashes or a leading plus give false.
 */
package com.bokecc.util;

/**
 * 手机号校验
 */
public class PhoneUtils {

    /**
     * 11 位数字才算手机号
     */
    public static boolean isPhoneNumber(CharSequence phone) {
        return phone != null && phone.toString().matches("[0-9]{11}");
    }
}
