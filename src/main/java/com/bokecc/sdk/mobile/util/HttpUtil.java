/*
 * Builds query strings, switches URL schemes, signs requests and sends them through DWADRequest.
 * Analytics pings are queued on one daemon thread. getUrl and both retrieve overloads pass
 * addresses through resolve, so getServerTime, getResult and sendAnalyse all end up there.
 * getResult needs a server time, normally from getServerTime, and a key. It sorts the parameters,
 * adds time and appends an uppercase MD5 hash.
 */
package com.bokecc.sdk.mobile.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.ad.DWADRequest;
import com.bokecc.sdk.mobile.live.util.Md5Encrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求工具：拼接参数、请求签名、统计上报。
 * Every outside address goes through AppCore.resolveUrl (the one server address setting); the
 * device's own local servers (127.0.0.1, the DRM proxy) are reached as they are.
 */
public class HttpUtil {

    public static final String SDK_VERSION = "2.0.0";

    public static HttpLogLevel LOG_LEVEL = HttpLogLevel.GENERAL;

    private static final String SERVER_TIME_URL = "https://p.vendor.example/servlet/app/time";

    private static final String LOCAL_HOST = "http://127.0.0.1";

    /**
     * A single worker runs reports one at a time in submission order. Because the thread is a
     * daemon, it does not stop the JVM from exiting, so queued reports can be dropped at shutdown.
     */
    private static final ExecutorService analyseExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "analyse");
            thread.setDaemon(true);
            return thread;
        }
    });

    public enum HttpLogLevel {
        GENERAL, DETAIL
    }

    public enum HttpMethod {
        GET, POST
    }

    /**
     * 拼接参数，值经过 URL 编码，null 值按空串发送
     */
    public static String createQueryString(Map<String, String> params) {
        return createQueryString(params, false);
    }

    /**
     * skipEmpty 为 true 时不发送值为 null 或空串的参数
     */
    public static String createQueryString(Map<String, String> params, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            // Entries are written in the map's own iteration order, which a HashMap leaves
            // unspecified. getResult gets a fixed order by passing a TreeMap.
            if (skipEmpty && (value == null || value.isEmpty())) {
                continue;
            }
            // The separator goes before every pair except the first, so skipped entries leave no
            // stray ampersands.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys are appended without encoding. Example: {a="x y", b=null} gives "a=x+y&b=", and
            // with skipEmpty b is dropped to give "a=x+y".
            sb.append(entry.getKey()).append('=').append(urlEncode(value));
        }
        return sb.toString();
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Java guarantees UTF-8, so the fallback below, which returns the raw value, is not
            // reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 按 useHttps 换成 https 或 http 地址
     */
    public static String getUrl(String url, boolean useHttps) {
        if (url == null) {
            return null;
        }
        if (useHttps && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        } else if (!useHttps && url.startsWith("https://")) {
            url = "http://" + url.substring("https://".length());
        }
        return resolve(url);
    }

    public static String getHttpsUrl(String url) {
        return getUrl(url, true);
    }

    /**
     * 播放器拉流地址（直播 DWLive 用）
     */
    public static String getPlayerRtmpUrl(String url) {
        return resolve(url);
    }

    /**
     * 播放信息请求参数
     */
    public static Map<String, String> buildPlayParams(String videoId, String userId, String apiKey, Context context) {
        // apikey is added only when non-null. videoid and userid are put even when null, and
        // createQueryString then sends them as empty values.
        Map<String, String> params = new HashMap<String, String>();
        params.put("videoid", videoId);
        params.put("userid", userId);
        if (apiKey != null) {
            params.put("apikey", apiKey);
        }
        params.put("version", SDK_VERSION);
        return params;
    }

    /**
     * 服务器时间（毫秒），取不到时用本机时间
     */
    public static long getServerTime(boolean useHttps) {
        // Five-second timeout. A null result, or a body that is not a whole number once trimmed,
        // falls back to the device clock, so the method always returns a time.
        String result = retrieve(getUrl(SERVER_TIME_URL, useHttps), 5000, null, HttpMethod.GET);
        if (result != null) {
            try {
                return Long.parseLong(result.trim());
            } catch (NumberFormatException e) {
                Log.e("HttpUtil", "服务器时间格式错误：" + result);
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * 签名请求：参数按名排序，加上 time，再以 md5(query + "&salt=" + secretKey) 作为 hash
     */
    public static String getResult(String url, Map<String, String> params, String secretKey, long serverTime) {
        // Copying into a TreeMap sorts the keys, which makes the signed string reproducible, and
        // overwrites any time key the caller passed. A null params map throws NullPointerException
        // here.
        Map<String, String> sorted = new TreeMap<String, String>(params);
        sorted.put("time", String.valueOf(serverTime));
        String query = createQueryString(sorted);
        // Example: {videoid=v, userid=u} with time 1000 gives the query
        // "time=1000&userid=u&videoid=v". The hash is the uppercase MD5 of that query followed by
        // "&salt=" and the key.
        String hash = Md5Encrypt.md5(query + "&salt=" + secretKey).toUpperCase();
        // Ten-second timeout. The url argument must not already carry a query, because one is
        // appended after '?'.
        return retrieve(url + "?" + query + "&hash=" + hash, 10000, null, HttpMethod.GET);
    }

    public static String retrieve(String url, int timeout, Map<String, String> params, HttpMethod method) {
        return new DWADRequest().retrieve(resolve(url), timeout, params, method);
    }

    public static String retrieve(String url, int timeout, Map<String, String> params, HttpMethod method, boolean isJSON) {
        return new DWADRequest().retrieve(resolve(url), timeout, params, method, isJSON);
    }

    /**
     * 统计上报：在后台线程发送，不抛异常
     */
    public static void sendAnalyse(final String url) {
        // Exceptions are caught inside the task, so a failed report is only logged and the next
        // queued report still runs. The caller never sees the error.
        analyseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    retrieve(url, 5000, null, HttpMethod.GET);
                } catch (Exception e) {
                    Log.e("HttpUtil", "统计上报失败：" + e);
                }
            }
        });
    }

    public static String getDetailMessage(Exception e) {
        return Log.getStackTraceString(e);
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getUserAgent() {
        // Falls back to "Android" when the http.agent system property is unset.
        return System.getProperty("http.agent", "Android");
    }

    private static String resolve(String url) {
        if (url == null || url.startsWith(LOCAL_HOST)) {
            return url;
        }
        return AppCore.resolveUrl(url);
    }
}
