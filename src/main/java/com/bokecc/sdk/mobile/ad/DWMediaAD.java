/*
 * Requests front ads (type=1) and pause ads (type=2) for one user and video, each on its own
 * background thread. The result is parsed into FrontADInfo or PauseADInfo and handed to the
 * listener. Each get method stores its DWADRequest, so the matching stop method can drop the
 * connection. Listener callbacks run on the worker thread, not on the caller's thread.
 */
package com.bokecc.sdk.mobile.ad;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DWMediaAD {

    /**
     * The base url ends in '?', so the encoded query string is appended to it directly.
     */
    private String adUrl = AppCore.resolveUrl("https://ads.example/servlet/mobile/adloader?");

    /**
     * Holds only uid and vid and is shared by both threads. The type is appended to the url as
     * text rather than put into the map, so the threads never write to the map.
     */
    private Map<String, String> params = new HashMap<String, String>();

    private DWMediaADListener listener;
    private Thread frontThread;
    private Thread pauseThread;

    /**
     * Volatile, so a stop call on another thread sees the request that getFrontAD stored.
     */
    private volatile DWADRequest frontRequest;
    private volatile DWADRequest pauseRequest;

    public DWMediaAD(DWMediaADListener listener, String userID, String videoId) {
        this.listener = listener;
        params.put("uid", userID);
        params.put("vid", videoId);
    }

    /**
     * 请求前贴片广告信息
     */
    public void getFrontAD() {
        // Without a listener no result could be delivered, so nothing is requested.
        if (listener == null) {
            return;
        }
        // At most one front request runs at a time; a call made while the previous thread is alive
        // is dropped, not queued.
        if (frontThread != null && frontThread.isAlive()) {
            return;
        }
        // Stored before the thread starts, so stopFrontAD can reach it as soon as getFrontAD
        // returns.
        final DWADRequest request = new DWADRequest();
        frontRequest = request;
        frontThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String requestUrl = adUrl + HttpUtil.createQueryString(params)
                        + "&type=1";
                String frontADRequest = request.retrieve(requestUrl, 5000, null,
                        HttpUtil.HttpMethod.GET);
                // Null covers network errors, any status of 300 or more, and a connection dropped
                // by stopFrontAD.
                if (frontADRequest == null) {
                    listener.onFrontADError(new HuodeException(ErrorCode.AD_FRONT_REQUEST_FAIL, "frontADRequest result is null", "\u7487\u950b\u7730\u93ba\u30e5\u5f5b\u6fb6\u8fab\u89e6"));
                    return;
                }
                FrontADInfo frontADInfo;
                try {
                    frontADInfo = new FrontADInfo(frontADRequest);

                } catch (JSONException e) {
                    // A malformed body is wrapped as AD_FRONT_JSON_FAIL, while the HuodeException
                    // thrown for null input or a result other than 1 is passed on unchanged.
                    listener.onFrontADError(new HuodeException(ErrorCode.AD_FRONT_JSON_FAIL, HttpUtil.getDetailMessage(e),e.getMessage()));
                    return;
                } catch (HuodeException e) {
                    listener.onFrontADError(e);
                    return;
                }
                // Called on the worker thread, so any UI work has to be moved to the main thread
                // by the listener.
                listener.onFrontAD(frontADInfo);
            }
        });
        frontThread.start();
    }

    /**
     * 请求暂停贴片广告信息
     */
    public void getPauseAD() {
        if (listener == null) {
            // 缺少广告回调接口
            return;
        }
        // Same single-flight rule as the front ad, tracked with a separate thread.
        if (pauseThread != null && pauseThread.isAlive()) {
            return;
        }
        final DWADRequest request = new DWADRequest();
        pauseRequest = request;
        pauseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String requestUrl = adUrl + HttpUtil.createQueryString(params)
                        + "&type=2";
                String pauseADRequest = request.retrieve(requestUrl, 5000, null,
                        HttpUtil.HttpMethod.GET);
                if (pauseADRequest == null) {
                    // The failure paths mirror getFrontAD but use the AD_PAUSE error codes and the
                    // onPauseAD callbacks.
                    listener.onPauseADError(new HuodeException(ErrorCode.AD_PAUSE_REQUEST_FAIL, "pauseAdThread result is null", "\u7487\u950b\u7730\u93ba\u30e5\u5f5b\u6fb6\u8fab\u89e6"));
                    return;
                }
                PauseADInfo pauseADInfo;
                try {
                    pauseADInfo = new PauseADInfo(pauseADRequest);
                } catch (JSONException e) {
                    listener.onPauseADError(new HuodeException(ErrorCode.AD_PAUSE_JSON_FAIL, HttpUtil.getDetailMessage(e),e.getMessage()));
                    return;
                } catch (HuodeException e) {
                    listener.onPauseADError(e);
                    return;
                }
                listener.onPauseAD(pauseADInfo);
            }
        });
        pauseThread.start();
    }

    /**
     * 关闭前贴片广告请求
     */
    public void stopFrontAD() {
        // Only drops the connection; the worker thread is not interrupted and still passes
        // whatever retrieve returns to the listener.
        if (frontRequest != null) {
            frontRequest.stop();
        }
    }

    /**
     * 关闭暂停贴片广告请求
     */
    public void stopPauseAD() {
        if (pauseRequest != null) {
            pauseRequest.stop();
        }
    }
}
