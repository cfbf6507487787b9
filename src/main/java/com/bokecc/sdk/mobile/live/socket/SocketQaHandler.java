/*
 * Relays question-and-answer traffic over the socket: three listeners turn "question",
 * "publish_question" and "answer" pushes into DWLiveListener callbacks, and sendQuestionMsg emits
 * a viewer's question. Each listener reads templateInfo.getQaView() when an event arrives, not
 * when it is registered, so a later change to that object takes effect on the next event. A value
 * of "0" drops incoming events and blocks sending. Answers marked private are delivered only when
 * the viewer is the one who asked.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 问答
 *
 */

public final class SocketQaHandler {

    /**
     * 注册问题监听
     */
    public void registQuestionListener(final DWLiveListener listener, final Socket socket, final TemplateInfo templateInfo) {
        // All three arguments are needed because the listener reads templateInfo on every event.
        if (listener == null || socket == null || templateInfo == null) {
            return;
        }

        // 注册“问题”监听
        socket.on("question", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                if ("0".equals(templateInfo.getQaView())) {
                    // 关闭问答权限，不响应消息
                    return;
                }
                try {
                    // The payload is cast straight to String; unlike the publish_question handler,
                    // it is not converted with toString().
                    JSONObject json = new JSONObject((String) arg0[0]);
                    Question question = new Question(json);
                    listener.onQuestion(question);
                } catch (JSONException e) {
                    Log.e("SocketQaHandler", e.getMessage());
                }
            }
        });
    }

    /**
     * 注册问题发布监听
     */
    public void registPublishQuestionListener(final DWLiveListener listener, final Socket socket, final TemplateInfo templateInfo) {
        if (listener == null || socket == null || templateInfo == null) {
            return;
        }

        socket.on("publish_question", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                if ("0".equals(templateInfo.getQaView())) {
                    // 关闭问答权限，不响应消息
                    return;
                }
                try {
                    JSONObject wrapper = new JSONObject(arg0[0].toString());
                    // The publish payload holds its data as JSON text under "value", so it is
                    // parsed a second time to reach "questionId".
                    JSONObject data = new JSONObject(wrapper.getString("value"));
                    String questionId = data.getString("questionId");
                    listener.onPublishQuestion(questionId);
                } catch (JSONException e) {
                    Log.e("SocketQaHandler", e.getMessage());
                }
            }
        });
    }

    /**
     * 注册回答监听
     */
    public void registAnswerListener(final DWLiveListener listener, final Socket socket, final TemplateInfo templateInfo, final Viewer viewer) {
        // viewer is required here because its id is compared with the asker's id on private
        // answers.
        if (listener == null || socket == null || templateInfo == null || viewer == null) {
            return;
        }

        // 注册回答监听
        socket.on("answer", new Emitter.Listener() {
            @Override
            public void call(Object... arg0) {
                if ("0".equals(templateInfo.getQaView())) {
                    // 关闭问答权限，不响应消息
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) arg0[0]);
                    JSONObject value = json.getJSONObject("value");
                    // 私密回答只推送给提问者本人
                    if (value.getInt("isPrivate") == 1 && !viewer.getId().equals(value.getString("questionUserId"))) {
                        return;
                    }
                    // Answer is built from the whole message, not only from the "value" object
                    // checked above.
                    Answer answer = new Answer(json);
                    listener.onAnswer(answer);
                } catch (JSONException e) {
                    Log.e("SocketQaHandler", "" + e);
                }
            }
        });
    }

    /**
     * Sends a viewer's question. templateInfo, socket and viewer are not null-checked, and
     * JSONException from the put calls reaches the caller. The emitted text has the form
     * {"value":{"userId","userName","content"},"action":"question"}.
     */
    public void sendQuestionMsg(DWLiveListener listener, Socket socket, TemplateInfo templateInfo, Viewer viewer, String msg) throws JSONException {
        if ("0".equals(templateInfo.getQaView())) {
            // 关闭问答权限，不发送消息
            if (listener != null) {
                listener.onInformation("您没有提问的权限");
            }
            return;
        }
        // When this check is false, nothing is sent and the listener is informed.
        if (socket.connected()) {
            JSONObject datas = new JSONObject();
            JSONObject value = new JSONObject();
            value.put("userId", viewer.getId());
            value.put("userName", viewer.getName());
            value.put("content", msg);
            datas.put("value", value);
            datas.put("action", "question");
            // The payload is sent as one JSON string on the same "question" event name that
            // registQuestionListener listens to.
            socket.emit("question", new Object[] { datas.toString() });
        } else if (listener != null) {
            listener.onInformation("网络连接已断开，提问发送失败");
        }
    }
}
