package com.bokecc.sdk.mobile.live.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 直播/回放的地址工具
 */
public class HttpUtil {

    /**
     * 参数表拼成 key=value&key=value（值做URL编码）
     */
    public static String createQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=");
            if (entry.getValue() != null) {
                try {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(entry.getValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 按https开关换成https或http地址
     */
    public static String getUrl(String url, boolean https) {
        if (url == null) {
            return null;
        }
        String scheme = https ? "https:" : "http:";
        if (url.startsWith("//")) {
            return scheme + url;
        }
        if (url.startsWith("http://")) {
            return https ? scheme + url.substring(5) : url;
        }
        if (url.startsWith("https://")) {
            return https ? url : scheme + url.substring(6);
        }
        return url;
    }

    /**
     * 直播flv播放地址换成同一路流的rtmp地址：rtmp://主机/应用/流名
     */
    public static String getPlayerRtmpUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        String rest = query < 0 ? "" : url.substring(query);
        if (path.endsWith(".flv")) {
            path = path.substring(0, path.length() - 4);
        }
        return "rtmp" + path.substring(path.indexOf("://")) + rest;
    }
}
