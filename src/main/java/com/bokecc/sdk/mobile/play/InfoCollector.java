/*
 * Builds a visitor-collection URL from four values, sends it on a background thread, and logs both
 * the URL and the response text.
 */
package com.bokecc.sdk.mobile.play;

import android.util.Log;

import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class InfoCollector {
	
    /**
     * 记录访客信息
     */
    public static void reportVisitInfo(String playCode, String playUserId, String sparkChannelId, String sparkUserId){
        // LinkedHashMap keeps the parameters in insertion order in the query string; each argument
        // is sent under the key paired with it here, so playCode goes out as visitorId.
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("visitorId", playCode);
        paramsMap.put("videoId", playUserId);
        paramsMap.put("userId", sparkChannelId);
        paramsMap.put("message", sparkUserId);
        
        final String url = "https://spark.vendor.example/servlet/visitor/collect?" + HttpUtil.createQueryString(paramsMap);
        Log.i("visitorinfo", "\u7487\u950b\u7730\u9366\u677f\u6f43\u951b\ufffd" + url);
        // The request runs on a new thread, so the caller returns at once. 5000 is passed to
        // HttpUtil.retrieve as its timeout, and any exception is dropped, so the caller never sees
        // a failure.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String json = HttpUtil.retrieve(url, 5000, null, HttpUtil.HttpMethod.GET, false);
					Log.i("visitorinfo", "\u6769\u65bf\u6d16\u7f01\u64b4\u7049\u951b\ufffd" + json);
				} catch (Exception e) {
				}
			}
		}).start();
    }
}
