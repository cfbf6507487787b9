/*
 * Adds fixed service, client and version entries to a request parameter map, overwriting any
 * values already under those keys; a null map is left alone.
 */
package com.bokecc.sdk.mobile.live.util;

import java.util.Map;

/**
 * 版本信息补充类
 *
 *
 */
public class VersionReportHelper {

	/**
	 * Live requests use service "2".
	 */
	public static void appendLiveVersionInfo(Map<String, String> params) {
		if (params == null) {
			return;
		}
		// service--端类型
		params.put("service", "2");
		// client--客户端
		params.put("client", "2");
		// version--版本号
		params.put("version", "3.4.1");
	}

	/**
	 * Replay requests differ from live only in service "3".
	 */
	public static void appendReplayVersionInfo(Map<String, String> params) {
		if (params == null) {
			return;
		}
		// service--端类型
		params.put("service", "3");
		// client--客户端
		params.put("client", "2");
		// version--版本号
		params.put("version", "3.4.1");
	}

}
