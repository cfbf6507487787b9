/*
 * Routes Android logging through the static NEED_LOG flag and skips null or empty messages. The
 * one-argument overloads use the fixed tag "CCLive:", while the two-argument ones keep the
 * caller's tag and put that prefix before the message.
 */
package com.bokecc.sdk.mobile.live.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 控制台调试打印信息类
 *
 */
public class LogUtil {
	// 是否需要打印log
	public static boolean NEED_LOG;

	private LogUtil() {
		// Throwing here keeps the class static-only, even for reflective construction.
		throw new UnsupportedOperationException();
	}

	/**
	 * NEED_LOG is false by default, so nothing is printed until a caller sets it.
	 */
	public static void e(String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.e("CCLive:", msg);
		}
	}

	public static void i(String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.i("CCLive:", msg);
		}
	}

	public static void d(String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.d("CCLive:", msg);
		}
	}

	public static void w(String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.w("CCLive:", msg);
		}
	}

	/**
	 * Verbose logging has only the tagged form.
	 */
	public static void v(String tag, String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.v(tag, "CCLive:" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.e(tag, "CCLive:" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.i(tag, "CCLive:" + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.d(tag, "CCLive:" + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (NEED_LOG && !TextUtils.isEmpty(msg)) {
			Log.w(tag, "CCLive:" + msg);
		}
	}

}
