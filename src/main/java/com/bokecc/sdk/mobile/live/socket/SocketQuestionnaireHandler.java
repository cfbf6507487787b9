/*
 * Handles questionnaires: socket listeners for publish, stop, external publish and statistics
 * pushes, plus HTTP requests to submit a questionnaire and to fetch the current one. The publish
 * and statistics handlers send their HTTP request directly inside the socket callback, while
 * submit and fetch start their own threads. Every request builds its URL from the https flag and
 * passes "sessionid=" plus the viewer key. Submit results go to the nested QuestionnaireListener,
 * which is told about every outcome. Other results go to DWLiveListener, and failures are only
 * logged.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷调查
 */

public class SocketQuestionnaireHandler {

    // 用户提交问卷的回调接口
    public interface QuestionnaireListener {

        /**
         * From submitQuestionnaire this runs on the worker thread: false with a fixed message on a
         * null response or a parse error, otherwise the server's "success" and "msg".
         */
        void onSubmitResult(boolean isSucceed, String msg);

    }

    /**
     * 注册问卷推送
     */
    public void registQuestionnaireListener(final DWLiveListener listener, final Socket socket, final boolean https, final Viewer viewer) {
        if (listener == null || socket == null) {
            return;
        }

        socket.on("questionnaire_publish", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            arg0[0].toString());
                    String questionnaireId = jsonObject.getString("questionnaireId");
                    // The request runs on the socket callback thread itself, for up to the 5000
                    // timeout. questionnaireId is appended as is rather than through
                    // createQueryString.
                    String result = DWHttpRequest.retrieve(HttpUtil.getUrl("https://quiz.example/api/questionnaire/info", https) + "?questionnaireId=" + questionnaireId, 5000,
                                                           "sessionid=" + viewer.getKey());
                    if (result == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(
                            result);
                    if (json.getBoolean("success")) {
                        // As in the practice handlers, "datas" is read as text and parsed again
                        // before the nested "questionnaire" object is taken.
                        JSONObject datas = new JSONObject(json.getString("datas"));
                        JSONObject questionnaireJson = datas.getJSONObject("questionnaire");
                        QuestionnaireInfo questionnaireInfo = new QuestionnaireInfo(
                                questionnaireJson);
                        listener.onQuestionnairePublish(questionnaireInfo);
                    } else {
                        // A failure response without "errorCode" throws here and ends in
                        // printStackTrace instead of this log line.
                        int errorCode = json.getInt("errorCode");
                        Log.e("SocketQuestionnaire", "获取问卷的详细信息失败，错误码 " + errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册问卷停止推送
     */
    public void registQuestionnaireStopListener(final DWLiveListener listener, final Socket socket) {
        if (listener == null || socket == null) {
            return;
        }

        socket.on("questionnaire_publish_stop", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0[0].toString());
                    String questionnaireId = jsonObject.getString("questionnaireId");
                    // Forwards the id only; no request is made on stop.
                    listener.onQuestionnaireStop(questionnaireId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册外部问卷推送
     */
    public void registExeternalQuestionnaireListener(final DWLiveListener listener, final Socket socket, final boolean https, final Viewer viewer) {
        if (listener == null || socket == null) {
            return;
        }

        socket.on("external_questionnaire_publish", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                try {
                    JSONObject json = new JSONObject(arg0[0]
                            .toString());
                    // Both "title" and "externalUrl" must be present; if either is missing the
                    // push is dropped with a stack trace and no callback.
                    String title = json.getString("title");
                    String externalUrl = json.getString("externalUrl");
                    listener.onExeternalQuestionnairePublish(title, externalUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交问卷
     */
    public void submitQuestionnaire(final QuestionnaireListener listener, final Viewer viewer, final RoomInfo roomInfo, final boolean https,
            final String userid, final String questionnaireId, final String answers) {
        // Nothing is null-checked; listener, viewer, roomInfo and the strings must be non-null or
        // the worker thread ends before any callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("userid", userid);
                param.put("roomid", roomInfo.getId());
                param.put("questionnaireid", questionnaireId);
                param.put("viewerid", viewer.getId());
                param.put("viewername", viewer.getName());
                param.put("answers", answers);
                // answers is passed through unchanged as one query value, and the timeout here is
                // 10000, twice that of the other requests.
                String result = DWHttpRequest.retrieve(HttpUtil.getUrl("https://quiz.example/api/questionnaire/submit", https) + "?" + HttpUtil.createQueryString(param), 10000, "sessionid=" + viewer.getKey());
                if (result == null) {
                    listener.onSubmitResult(false, "提交问卷失败！");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // Both keys are read before the callback runs, so a missing "msg" goes to the
                    // catch and reports false even when "success" is true.
                    listener.onSubmitResult(json.getBoolean("success"), json.getString("msg"));
                } catch (JSONException e) {
                    Log.e("SocketQuestionnaire", "parse data failed");
                    listener.onSubmitResult(false, "提交问卷失败！");
                }
            }
        }).start();
    }

    /**
     * 注册问卷统计推送
     */
    public void registQuestionnaireStatisListener(final DWLiveListener listener, final Socket socket, final boolean https, final Viewer viewer) {
        if (listener == null || socket == null) {
            return;
        }

        socket.on("questionnaire_publish_statis", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0[0].toString());
                    String questionnaireId = jsonObject.getString("questionnaireId");
                    // This request names its parameter "questionnaireid", while the publish
                    // handler uses "questionnaireId".
                    String result = DWHttpRequest.retrieve(HttpUtil.getUrl("https://quiz.example/api/questionnaire/statis/info", https) + "?questionnaireid=" + questionnaireId, 5000,
                            "sessionid=" + viewer.getKey());
                    if (result == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        JSONObject datas = new JSONObject(json.getString("datas"));
                        // The whole "datas" object goes to QuestionnaireStatisInfo, unlike
                        // publish, which takes the nested "questionnaire".
                        QuestionnaireStatisInfo questionnaireStatisInfo = new QuestionnaireStatisInfo(datas);
                        listener.onQuestionnaireStatis(questionnaireStatisInfo);
                    } else {
                        int errorCode = json.getInt("errorCode");
                        Log.e("SocketQuestionnaire", "获取问卷的统计信息失败，错误码 " + errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取实时问卷
     */
    public void fetchQuestionnaire(final DWLiveListener listener, final boolean https, final Viewer viewer) {
        // Only the listener is checked; viewer is read inside the thread.
        if (listener == null) {
            Log.e("SocketQuestionnaire", "dwLiveListener is null, can't fetch questionnaire");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // No questionnaireId is sent; the request carries only the session argument,
                    // and a result is reported through onQuestionnairePublish like a push.
                    String result = DWHttpRequest.retrieve(HttpUtil.getUrl("https://quiz.example/api/questionnaire/info", https), 5000, "sessionid=" + viewer.getKey());
                    if (result == null) {
                        Log.e("SocketQuestionnaire", "fetch questionnaire result is null");
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        JSONObject datas = new JSONObject(json.getString("datas"));
                        JSONObject questionnaireJson = datas.getJSONObject("questionnaire");
                        QuestionnaireInfo questionnaireInfo = new QuestionnaireInfo(
                                questionnaireJson);
                        listener.onQuestionnairePublish(questionnaireInfo);
                    } else {
                        int errorCode = json.getInt("errorCode");
                        Log.e("SocketQuestionnaire", "获取问卷的详细信息失败，错误码 " + errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
