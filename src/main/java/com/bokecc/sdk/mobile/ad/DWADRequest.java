/*
 * Sends one blocking HTTP GET or POST and returns the response body as text, or null on any
 * failure. The connection opened by retrieve is kept in a field, so stop() can disconnect it from
 * another thread while retrieve waits on it.
 */
package com.bokecc.sdk.mobile.ad;

import android.util.Log;

import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.sdk.mobile.live.replay.drm.util.SSLClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class DWADRequest {

    private String TAG = "DWADRequest";

    /**
     * Overwritten by every retrieve call, so stop() reaches only the most recently opened
     * connection.
     */
    private HttpURLConnection connection;

    public String retrieve(String url, int timeout,
            Map<String, String> params, HttpUtil.HttpMethod method) {
        // Delegates with isJSON set to true.
        return retrieve(url, timeout, params, method, true);
    }

    public String retrieve(String url, int timeout,
            Map<String, String> params, HttpUtil.HttpMethod method, boolean isJSON) {
        // Cleared first so that neither stop() nor the finally block acts on an earlier call's
        // connection if opening this one fails.
        connection = null;
        InputStream instream = null;
        BufferedReader in = null;
        try {
            Log.i("http request url", url);
            URL murl = new URL(url);
            connection = SSLClient.getUrlConnection(url, murl);
            connection.setReadTimeout(timeout);
            // The same value in milliseconds bounds both connecting and each read; DWMediaAD
            // passes 5000, giving up to 5 s for each.
            connection.setConnectTimeout(timeout);
            String user_agent = HttpUtil.getUserAgent();
            connection.setRequestProperty("user-agent", user_agent);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type",
                    "text/plain; charset=utf-8");
            // Only POST sends params, encoded as a query string in the body; for GET the params
            // map is ignored and everything must already be in the url.
            if (HttpUtil.HttpMethod.POST.equals(method)) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                OutputStream out = connection.getOutputStream();
                PrintWriter writer = new PrintWriter(out);
                String queryString = HttpUtil.createQueryString(params, true);
                writer.write(queryString);
                writer.flush();
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            connection.connect();
            int code = connection.getResponseCode();
            Log.i("http response code", code + "");
            // Any status of 300 or more, redirects included, gives null, the same result as a
            // network error.
            if (code >= 300) {
                Log.i("Error reponse code: ", code + "");
                return null;
            } else {
                instream = connection.getInputStream();
            }

            if (instream == null) {
                Log.i("NULL entity instream. ", url);
                return null;
            }
            in = new BufferedReader(new InputStreamReader(instream));
            // Lines are joined with CRLF and the final separator is removed below, e.g. lines "a"
            // and "b" become "a\r\nb\r\n" and then "a\r\nb"; an empty body returns "" rather than
            // null.
            String result = "";
            String line;
            while ((line = in.readLine()) != null) {
                result += line + "\r\n";
            }
            if (!result.equals("")) {
                result = result.substring(0, result.lastIndexOf("\r\n"));
            }
            return result.toString();
        } catch (Exception ex) {
            Log.e(TAG, "" + ex);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (instream != null) {
                    instream.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 关闭网络链接
     */
    public void stop() {
        // Has no effect if retrieve has not yet set the field or its connection failed to open.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
