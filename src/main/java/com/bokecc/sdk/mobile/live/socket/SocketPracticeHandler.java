/*
 * Handles the live-class "practice" feature through socket listeners for publish, stop and close,
 * plus HTTP requests that fetch, submit and get statistics for a practice, with results going to
 * the given DWLiveListener. A publish push only carries a practiceId, so its handler starts a
 * thread that fetches the full practice and reports it through onPracticePublish. Stop and close
 * pushes just forward the id. getRealTimePractice, submitPractice and getPracticeStatis each run
 * one blocking request on a new thread and parse the same "success"/"datas" envelope. The class
 * keeps no state; every call gets listener, socket and viewer as arguments, and failures are only
 * logged or dropped without telling the listener.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练习
 */

public class SocketPracticeHandler {

    /**
     * 注册练习推送
     */
    public void registPracticePublishListener(final DWLiveListener listener, final Socket socket, final Viewer viewer) {
        // Only listener and socket are checked; viewer is first read inside the worker thread when
        // a push arrives.
        if (listener == null || socket == null) {
            return;
        }
        // 注册“实时练习推送”监听
        socket.on("practice_publish", new Emitter.Listener() {
            @Override
            public void call(final Object... arg0) {
                // Each push gets its own thread, so two quick pushes can finish in either order,
                // and onPracticePublish is called off the socket and UI threads.
                new Thread(new Runnable() {
                @Override
                public void run() {
                try {
                    // toString() lets the payload be either a String or a JSON object; a missing
                    // "practiceId" throws JSONException, which the catch below turns into a log
                    // line.
                    JSONObject jsonWrapper = new JSONObject(arg0[0].toString());
                    String practiceId = jsonWrapper.getString("practiceId");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sessionId", viewer.getKey());
                    map.put("practiceId", practiceId);
                    // This request blocks on a new thread started by the push callback, not on
                    // the socket thread. The session key is sent twice: in the query string and in the extra
                    // "sessionId=" argument. The timeout is 5000.
                    final String answer = DWHttpRequest.retrieve(HttpUtil.getUrl("https://quiz.example/api/practice/info", true) + "?" + HttpUtil.createQueryString(map), 5000,
                                                                 "sessionId=" + viewer.getKey());
                    // A null response ends the thread quietly; the listener gets no callback for a
                    // failed request.
                    if (answer == null) {
                        return;
                    }
                    JSONObject jsonAnswer = new JSONObject(answer);
                    if (jsonAnswer.getBoolean("success")) {
                        // Android's org.json getString returns the text of any non-null value, so
                        // "datas" parses whether the server sends it as a nested object or as
                        // JSON-encoded text.
                        JSONObject jsonObjectDatas = new JSONObject(jsonAnswer.getString("datas"));
                        int isExist = jsonObjectDatas.getInt("isExist");
                        // Any value other than 1 (for example 0 when nothing is published)
                        // produces no callback.
                        if (isExist == 1) {
                            // 有正在发布的练习
                            JSONObject practiceJson = jsonObjectDatas.getJSONObject("practice");
                            PracticeInfo practice = new PracticeInfo(practiceJson);
                            listener.onPracticePublish(practice);
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught, so a missing "success", "isExist" or
                    // "practice" key just ends the thread after this log line.
                    Log.e("CCLive:", "parse practice data failed");
                }
                }
                }).start();
            }
        });
    }

    /**
     * 注册练习停止推送监听
     */
    public void registPracticeStopListener(final DWLiveListener listener, final Socket socket) {
        if (listener == null || socket == null) {
            return;
        }

        // 练习停止推送
        socket.on("practice_stop", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0[0].toString());
                    String practiceId = jsonObject.getString("practiceId");
                    // Runs directly on the socket callback thread with no network call, so it can
                    // report a stop before a slower publish fetch for the same id finishes.
                    listener.onPracticeStop(practiceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册练习关闭推送监听
     */
    public void registPracticeCloseListener(final DWLiveListener listener, final Socket socket) {
        if (listener == null || socket == null) {
            return;
        }

        // 练习关闭推送
        socket.on("practice_close", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0[0].toString());
                    String practiceId = jsonObject.getString("practiceId");
                    // Same shape as the stop handler, differing only in event name and callback.
                    listener.onPracticeClose(practiceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取实时练习
     */
    public void getRealTimePractice(final DWLiveListener listener, final Socket socket, final Viewer viewer) {
        // The socket is checked but not used; this fetch goes over HTTP only.
        if (listener == null || socket == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // Unlike the push path, no practiceId is sent; otherwise the endpoint and
                    // parsing match, and a found practice is delivered through the same
                    // onPracticePublish callback as a push.
                    map.put("sessionId", viewer.getKey());
                    String answer = DWHttpRequest.retrieve(HttpUtil.getUrl("https://quiz.example/api/practice/info", true) + "?" + HttpUtil.createQueryString(map), 5000,
                                                           "sessionId=" + viewer.getKey());
                    if (answer == null) {
                        return;
                    }
                    JSONObject jsonAnswer = new JSONObject(answer);
                    if (jsonAnswer.getBoolean("success")) {
                        JSONObject jsonDatas = new JSONObject(jsonAnswer.getString("datas"));
                        int isExist = jsonDatas.getInt("isExist");
                        if (isExist == 1) {
                            // 有正在发布的练习
                            JSONObject practiceJson = jsonDatas.getJSONObject("practice");
                            PracticeInfo practice = new PracticeInfo(practiceJson);
                            listener.onPracticePublish(practice);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("CCLive:", "parse practice data failed");
                }
            }
        }).start();
    }

    /**
     * 提交练习答案
     */
    public void submitPractice(final Viewer viewer, final DWLiveListener listener, final String practiceId, final ArrayList<String> options) {
        // options and practiceId are not checked, so they must be non-null when the thread runs.
        if (listener == null || viewer == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 去掉列表字符串的方括号和空格，得到逗号分隔的选项
                String strList = options.toString();
                // Example: ["A", "B"] gives "[A, B]", then "A, B", then "A,B" after the space
                // removal; an empty list gives "[]" of length 2, so the result is "". Spaces
                // inside an option value are also removed.
                String str1 = strList.length() > 2 ? strList.substring(1, strList.length() - 1) : "";
                String str2 = str1.replaceAll(" ", "");
                Map<String, String> map = new HashMap<String, String>();
                map.put("practiceId", practiceId);
                map.put("sessionId", viewer.getKey());
                map.put("options", str2);
                // Uses the same 5000 timeout and session argument as the fetch requests.
                String answer = DWHttpRequest.retrieve(HttpUtil.getUrl("https://quiz.example/api/practice/submit", true) + "?" + HttpUtil.createQueryString(map), 5000,
                                                       "sessionId=" + viewer.getKey());
                if (answer == null) {
                    return;
                }
                try {
                    JSONObject jsonAnswer = new JSONObject(answer);
                    // When "success" is false there is no callback, so the caller cannot tell a
                    // rejected submit from one still pending.
                    if (jsonAnswer.getBoolean("success")) {
                        JSONObject jsonDatas = new JSONObject(jsonAnswer.getString("datas"));
                        JSONObject practiceJson = jsonDatas.getJSONObject("practice");
                        // Only the "practice" object inside "datas" is passed to
                        // PracticeSubmitResultInfo.
                        PracticeSubmitResultInfo practiceSubmitResultInfo = new PracticeSubmitResultInfo(practiceJson);
                        listener.onPracticeSubmitResult(practiceSubmitResultInfo);
                    }
                } catch (JSONException e) {
                    Log.e("CCLive:", "parse practice submit result data failed");
                }
            }
        }).start();
    }

    /**
     * 获取练习结果
     */
    public void getPracticeStatis(final Viewer viewer, final DWLiveListener listener, final String practiceId) {
        if (listener == null || viewer == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("practiceId", practiceId);
                map.put("sessionId", viewer.getKey());
                // practiceId and sessionId go through createQueryString, as in the submit request.
                String answer = DWHttpRequest.retrieve(HttpUtil.getUrl("https://quiz.example/api/practice/statis", true) + "?" + HttpUtil.createQueryString(map), 5000,
                                                       "sessionId=" + viewer.getKey());
                if (answer == null) {
                    return;
                }
                try {
                    JSONObject jsonAnswer = new JSONObject(answer);
                    if (jsonAnswer.getBoolean("success")) {
                        JSONObject jsonDatas = new JSONObject(jsonAnswer.getString("datas"));
                        JSONObject practiceJson = jsonDatas.getJSONObject("practice");
                        PracticeStatisInfo practiceStatisInfo = new PracticeStatisInfo(practiceJson);
                        // Called on the worker thread; the callback name is used as the listener
                        // declares it.
                        listener.onPracticStatis(practiceStatisInfo);
                    }
                } catch (JSONException e) {
                    Log.e("CCLive:", "parse practice statis data failed");
                }
            }
        }).start();
    }

}
