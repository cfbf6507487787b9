/*
 * Computes MD5 digests of strings and files as hex text through ByteUtils.toHexString. The string
 * form hashes all of the bytes in one update, and the file form streams the file in blocks.
 */
package com.bokecc.sdk.mobile.live.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 将字符串进行MD5加密
 *
 */
public class Md5Encrypt {

	/**
	 * MD5加密
	 *
	 * @param strSrc
	 *            要加密的字符串
	 */
	public static String md5(String strSrc) {
		// Returns null only when the runtime has no MD5 provider.
		return hash(strSrc, "MD5");
	}

	/**
	 * 对文件加密
	 * 
	 * @param file
	 *            文件
	 * @return 密文，出错时为空字符串
	 */
	public static String md5(File file) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");

			FileInputStream fis = new FileInputStream(file);
			try {
				byte[] dataBytes = new byte[1024];

				int nread = 0;
				// Only the nread bytes of each 1024-byte read are fed in, so a short final block
				// adds no stale bytes.
				while ((nread = fis.read(dataBytes)) != -1) {
					md.update(dataBytes, 0, nread);
				}
			} finally {
				// The stream is closed even when a read fails.
				fis.close();
			}
			byte[] mdBytes = md.digest();
			return ByteUtils.toHexString(mdBytes);
		} catch (Exception e) {
			Log.e("Md5 Error", e.getMessage());
			return "";
		}
	}

	private static String hash(String strSrc, String encName) {
		try {
			MessageDigest md;
			md = MessageDigest.getInstance(encName);
			// getBytes uses the platform default charset, and a null input throws
			// NullPointerException, which is not caught here.
			byte[] bt = strSrc.getBytes();
			md.update(bt);
			return ByteUtils.toHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
