/*
 * Sends live and replay statistics as GET requests. Each public method picks a login, play or
 * heartbeat path under the live or replay base and passes the parameters to send. The request
 * blocks the calling thread for up to five seconds per timeout.
 */
package com.bokecc.sdk.mobile.live.util;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.Map;

/**
 * 直播/回放播放统计上报（登录、首次播放结果、播放心跳），在调用线程上同步发送
 */
public class ReportHelper {

    private static final String LIVE_REPORT_URL = "https://report.livecloud.example/api/live/";
    private static final String REPLAY_REPORT_URL = "https://report.livecloud.example/api/replay/";

    public static void sendLiveLoginReport(Map<String, String> params) {
        send(LIVE_REPORT_URL + "login", params);
    }

    public static void sendLivePlayReport(Map<String, String> params) {
        send(LIVE_REPORT_URL + "play", params);
    }

    public static void sendLivePlayHeartBeat(Map<String, String> params) {
        send(LIVE_REPORT_URL + "heartbeat", params);
    }

    public static void sendReplayLoginReport(Map<String, String> params) {
        send(REPLAY_REPORT_URL + "login", params);
    }

    public static void sendReplayPlayReport(Map<String, String> params) {
        send(REPLAY_REPORT_URL + "play", params);
    }

    public static void sendReplayPlayHeartBeat(Map<String, String> params) {
        send(REPLAY_REPORT_URL + "heartbeat", params);
    }

    /**
     * The parameters are turned into a query string by HttpUtil. The response body is discarded,
     * and a null result from DWHttpRequest (a status of 300 or more, or an exception) is only
     * logged.
     */
    private static void send(String url, Map<String, String> params) {
        if (DWHttpRequest.retrieve(url + "?" + HttpUtil.createQueryString(params), 5000) == null) {
            LogUtil.e("ReportHelper", "统计上报失败：" + url);
        }
    }
}
