/*
 * Fetches a URL with a single GET and returns the body decoded as UTF-8. It returns null when the
 * status is 300 or more or when anything throws, and the connection is disconnected in every case.
 */
package com.bokecc.sdk.mobile.live;

import android.text.TextUtils;
import android.util.Log;

import com.bokecc.AppCore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 直播/回放接口的GET请求，返回响应正文，失败返回null
 */
public class DWHttpRequest {

    public static String retrieve(String url, int timeout) {
        return retrieve(url, timeout, null);
    }

    /**
     * @param cookie 附带的cookie（如 sessionid=xxx），可为空
     */
    public static String retrieve(String url, int timeout, String cookie) {
        HttpURLConnection connection = null;
        try {
            // The URL is passed through AppCore.resolveUrl before opening.
            connection = (HttpURLConnection) new URL(AppCore.resolveUrl(url)).openConnection();
            connection.setRequestMethod("GET");
            // The same timeout, in milliseconds, is used for connecting and for each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // An empty or null cookie sends no Cookie header.
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (connection.getResponseCode() >= 300) {
                Log.e("DWHttpRequest", "请求失败，状态码：" + connection.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("DWHttpRequest", "请求失败：" + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
