/*
 * Builds socket.io connection options and connect URLs for live and replay chat. getDWOptions
 * returns a new Options object on each call. The two URL builders read "host:port" from the JSON
 * field named by urlKey, choose http or https, and append a path plus sessionid, platform and
 * terminal query parameters. A missing key yields null, and SocketIOPool.getSocketIO turns an
 * empty or null url into a null socket.
 */
package com.bokecc.sdk.mobile.live.socket;

import io.socket.client.IO;

import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * socket.io帮助类
 *
 */
public final class SocketIOHelper {

    /**
     * After a dropped connection, at most 5 reconnection attempts are made before the socket gives
     * up.
     */
    public static final int SOCKET_IO_RECONNECT_ATTEMPTS = 5;

    /**
     * 获取socket.io的默认请求参数
     */
    public static IO.Options getDWOptions() {

        IO.Options options = new IO.Options();
        options.reconnection = true;
        options.reconnectionAttempts = SOCKET_IO_RECONNECT_ATTEMPTS;
        // With forceNew, each IO.socket call gets its own connection instead of sharing one with
        // an earlier socket to the same host.
        options.forceNew = true;
        // The connection timeout is in milliseconds, so this is 5 seconds.
        options.timeout = 5000L;
        return options;

    }

    /***
     * 获取公聊流url
     */
    public static String getPusherUrl(JSONObject liveChatObj, Viewer Viewer, boolean ssl, String urlKey, String pusher)
                    throws JSONException {
        StringBuilder sb = new StringBuilder();
        String ipAndPort;
        // A missing key returns null instead of throwing.
        if (liveChatObj.has(urlKey)) {
            ipAndPort = liveChatObj.getString(urlKey);
        } else {
            return null;
        }

        if (ssl) {
            sb.append("https://").append(ipAndPort);
        } else {
            sb.append("http://").append(ipAndPort);
        }

        sb.append("/").append(pusher);
        Map<String, String> param = new HashMap<String, String>();
        param.put("sessionid", Viewer.getKey());
        param.put("platform", "2");
        param.put("terminal", "1");
        sb.append("?").append(HttpUtil.createQueryString(param));

        return sb.toString();
    }

    /**
     * 获取回放公聊流url
     */
    public static String getReplayPusherUrl(JSONObject liveChatObj, String sessionId, boolean ssl, String urlKey,
                    String targetRoomId) throws JSONException {
        StringBuilder sb = new StringBuilder();
        String ipAndPort;
        if (liveChatObj.has(urlKey)) {
            ipAndPort = liveChatObj.getString(urlKey);
        } else {
            return null;
        }

        if (ssl) {
            sb.append("https://").append(ipAndPort);
        } else {
            sb.append("http://").append(ipAndPort);
        }

        sb.append("/").append("replay?").append("roomid=").append(targetRoomId).append("&");
        Map<String, String> param = new HashMap<String, String>();
        param.put("sessionid", sessionId);
        param.put("platform", "2");
        param.put("terminal", "1");
        sb.append(HttpUtil.createQueryString(param));

        return sb.toString();
    }

}
