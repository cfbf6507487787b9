/*
 * Converts a byte array to lowercase hexadecimal text, two characters per byte, and an empty array
 * gives "".
 */
package com.bokecc.sdk.mobile.live.util;

/**
 * 字节数组工具
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 转成小写十六进制字符串，每个字节两位
     */
    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension: byte -1 shifts to -1, and & 0x0f gives 15, which is
            // 'f'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
