/*
 * Binds chat-related socket.io events on a caller-supplied socket to DWLiveListener callbacks, and
 * sends public and private chat messages over that same socket. Each regist method returns at once
 * when the listener or socket is null, and some also return when the template is null; otherwise
 * it adds one Emitter.Listener for one event name from SocketEventString. Most incoming handlers
 * drop the event when templateInfo.getChatView() is "0", parse args[0] as a JSON object, build a
 * pojo and pass it to the listener. The class keeps no state, so the socket and template must be
 * supplied on every call.
 */
package com.bokecc.sdk.mobile.live.socket;

import android.util.Log;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息传递相关类
 *
 */
public final class SocketChatHandler {

    /**
     * 注册公聊消息监听回调
     */
    public void registPublicChatMessageListener(final DWLiveListener listener, Socket chatSocketIO, final
    TemplateInfo templateInfo) {

        if (listener == null || chatSocketIO == null) {
            return;
        }

        // Sending in sendPublicChatMsg uses the same "chat_message" event, so incoming and
        // outgoing public chat share one event name.
        chatSocketIO.on(SocketEventString.CHAT_MESSAGE, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                // 模板要求隐藏聊天区域，直接返回
                if ("0".equals(templateInfo.getChatView())) {
                    return;
                }

                try {
                    // args[0] is turned into a string and parsed. A payload that is not a JSON
                    // object throws JSONException, which is caught below, so that one message is
                    // skipped.
                    JSONObject chatMsg = new JSONObject(args[0].toString());
                    // The boolean argument is passed to the ChatMessage constructor unchanged. The
                    // silence-user handler passes the same value.
                    ChatMessage msg = new ChatMessage(chatMsg, true);
                    listener.onPublicChatMessage(msg);
                } catch (JSONException e) {
                    // The failure is only logged under the tag "SocketChatHandler"; the listener
                    // is not told that a message was lost.
                    Log.e(SocketChatHandler.class.getSimpleName(),
                            e.getMessage());
                }
            }

        });

    }

    /**
     * 注册聊天消息状态监听回调
     */
    public void registChatMessageStatusListener(final DWLiveListener listener, Socket chatSocketIO, final
    TemplateInfo templateInfo) {

        if (listener == null || chatSocketIO == null) {
            return;
        }

        // The event name is "chat_log_manage". Its payload is forwarded without being parsed, so
        // this handler has no JSONException path.
        chatSocketIO.on(SocketEventString.CHAT_MESSAGE_STATUS_MANAGER, new Emitter.Listener() {

            @Override
            public void call(Object... args) {

                // 模板要求隐藏聊天区域，直接返回
                if ("0".equals(templateInfo.getChatView())) {
                    return;
                }

                // 暂时不解析
                String chatLog = args[0].toString();
                // The listener gets args[0].toString() exactly as it arrived, and any JSON parsing
                // is left to the receiver.
                listener.onChatMessageStatus(chatLog);
            }
        });
    }

    /**
     * 注册自定义消息监听回调
     */
    public void registCustomMessageListener(final DWLiveListener listener, Socket chatSocketIO) {

        if (listener == null || chatSocketIO == null) {
            return;
        }

        // 自定义消息
        chatSocketIO.on(SocketEventString.CUSTOM_MESSAGE, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Custom messages skip the chatView check, so they are still delivered when the
                // template hides chat. Only the "message" string is passed on; a payload without
                // that key throws and is logged.
                try {
                    JSONObject customMsgObj = new JSONObject(args[0].toString());
                    String msg = customMsgObj.getString("message");
                    listener.onCustomMessage(msg);
                } catch (JSONException e) {
                    Log.e(SocketChatHandler.class.getSimpleName(),
                            e.getMessage());
                }
            }
        });

    }

    /**
     * 注册私聊消息监听回调
     */
    public void registPrivateChatListener(final DWLiveListener listener, Socket chatSocketIO, final
    TemplateInfo templateInfo) {

        // Unlike the public chat registration, this one also requires a template, because the
        // handler reads it on every event.
        if (listener == null || chatSocketIO == null || templateInfo == null) {
            return;
        }

        // 私聊消息
        chatSocketIO.on(SocketEventString.PRIVATE_CHAT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // 隐藏直接返回
                if ("0".equals(templateInfo.getChatView())) {
                    return;
                }
                try {
                    JSONObject chatMsgObj = new JSONObject(args[0].toString());
                    // PrivateChatInfo is built from the incoming JSON here. sendPrivateChatMsg
                    // serializes the same type, so both directions share one field layout.
                    PrivateChatInfo privateChatInfo = new PrivateChatInfo(chatMsgObj);
                    listener.onPrivateChat(privateChatInfo);
                } catch (JSONException e) {
                    Log.e(SocketChatHandler.class.getSimpleName(),
                            e.getMessage());
                }
            }
        });

    }

    /**
     * 注册自己的私聊消息监听回调
     */
    public void registPrivateChatSelfListener(final DWLiveListener listener, Socket chatSocketIO, final
    TemplateInfo templateInfo) {

        if (listener == null || chatSocketIO == null || templateInfo == null) {
            return;
        }

        // 私聊消息
        chatSocketIO.on(SocketEventString.PRIVATE_CHAT_SELF, new Emitter.Listener() {
            // This handler is identical to the private chat handler, except that
            // "private_chat_self" events go to onPrivateChatSelf and not to onPrivateChat.
            @Override
            public void call(Object... args) {
                // 隐藏直接返回
                if ("0".equals(templateInfo.getChatView())) {
                    return;
                }
                try {
                    JSONObject chatMsgObj = new JSONObject(args[0].toString());
                    PrivateChatInfo privateChatInfo = new PrivateChatInfo(chatMsgObj);
                    listener.onPrivateChatSelf(privateChatInfo);
                } catch (JSONException e) {
                    Log.e(SocketChatHandler.class.getSimpleName(),
                            e.getMessage());
                }
            }
        });

    }

	/**
     * 注册禁言用户的聊天消息监听回调
     */
    public void registSilenceUserChatMessageListener(final DWLiveListener listener, Socket chatSocketIO, final
    TemplateInfo templateInfo) {

        if (listener == null || chatSocketIO == null || templateInfo == null) {
            return;
        }

        // The payload is parsed exactly like public chat, using ChatMessage(obj, true). Only the
        // target callback, onSilenceUserChatMessage, differs.
        chatSocketIO.on(SocketEventString.SILENCE_USER_CHAT_MESSAGE, new Emitter.Listener() {

            @Override
            public void call(Object... args) {

                // 模板要求隐藏聊天区域，直接返回
                if ("0".equals(templateInfo.getChatView())) {
                    return;
                }

                try {
                    JSONObject chatMsg = new JSONObject(args[0].toString());
                    ChatMessage msg = new ChatMessage(chatMsg, true);
                    listener.onSilenceUserChatMessage(msg);
                } catch (JSONException e) {
                    Log.e(SocketChatHandler.class.getSimpleName(), e.getMessage());
                }
            }
        });

    }

    /**
     * 注册禁言消息监听回调
     */
    public void registBanChatMessageListener(final DWLiveListener listener, Socket chatSocketIO, final
    TemplateInfo templateInfo) {

        if (listener == null || chatSocketIO == null || templateInfo == null) {
            return;
        }

        chatSocketIO.on(SocketEventString.BAN_CHAT, new Emitter.Listener() {

            @Override
            public void call(Object... args) {

                // 模板要求隐藏聊天区域，直接返回
                if ("0".equals(templateInfo.getChatView())) {
                    return;
                }

                try {
                    JSONObject msgObj = new JSONObject(args[0].toString());
                    // getInt throws when "mode" is missing or not numeric. The value is passed on
                    // unchanged, and its meaning is left to the listener.
                    int mode = msgObj.getInt("mode");
                    listener.onBanChat(mode);
                } catch (JSONException e) {
                    // Unlike the other handlers in this class, parse failures here go to
                    // printStackTrace and not to Log.e.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 注册解除禁言监听回调
     */
    public void registUnBanChatMessageListener(final DWLiveListener listener, Socket chatSocketIO, final
    TemplateInfo templateInfo) {

        if (listener == null || chatSocketIO == null || templateInfo == null) {
            return;
        }

        chatSocketIO.on(SocketEventString.UNBAN_CHAT, new Emitter.Listener() {

            @Override
            public void call(Object... args) {

                // 模板要求隐藏聊天区域，直接返回
                if ("0".equals(templateInfo.getChatView())) {
                    return;
                }

                try {
                    JSONObject msgObj = new JSONObject(args[0].toString());
                    int mode = msgObj.getInt("mode");
                    // This mirrors the ban handler: the same "mode" key, with the value delivered
                    // to onUnBanChat.
                    listener.onUnBanChat(mode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 发送公聊消息
     *
     * @param msg          待发送的消息
     */
    public void sendPublicChatMsg(DWLiveListener listener, Socket chatSocketIO,
                                  TemplateInfo templateInfo, String msg) {

        // Only the socket and the template are required. The listener may be null, in which case
        // failures below pass silently.
        if (chatSocketIO == null || templateInfo == null) {
            return;
        }

        // 隐藏直接返回
        if ("0".equals(templateInfo.getChatView())) {
            // When chat is hidden, a permission notice is sent through onInformation and nothing
            // is emitted.
            if (listener != null) {
                listener.onInformation("您没有聊天的权限");
            }
            return;
        }

        // If the socket is not connected, msg is dropped with no retry and the listener is informed.
        if (chatSocketIO.connected()) {
            // msg is sent as the single argument of "chat_message", with no empty or length check
            // here.
            chatSocketIO.emit(SocketEventString.CHAT_MESSAGE, new Object[]{msg});
        } else if (listener != null) {
            listener.onInformation("网络连接已断开，消息发送失败");
        }

    }

    /**
     * 发送私聊消息
     *
     * @param viewer       参会人实体
     * @param userId       要发送聊天的目标id
     * @param msg          消息内容
     */
    public void sendPrivateChatMsg(DWLiveListener listener, Socket chatSocketIO,
                                   TemplateInfo templateInfo, Viewer viewer, String userId, String msg) {

        // The viewer is required because the sender's id and name are taken from it.
        if (chatSocketIO == null || templateInfo == null || viewer == null) {
            return;
        }

        // 隐藏直接返回
        if ("0".equals(templateInfo.getChatView())) {
            if (listener != null) {
                listener.onInformation("您没有聊天的权限");
            }
            return;
        }

        // This uses the same rule as the public send: if the socket is disconnected, the message
        // is dropped and onInformation reports the network failure.
        if (chatSocketIO.connected()) {
            PrivateChatInfo privateChatInfo = new PrivateChatInfo();

            // The role is always "student", and the time comes from TimeUtil.getCurrentTime() at
            // the moment of sending, not from the server.
            privateChatInfo.setFromUserId(viewer.getId()).setFromUserName(viewer.getName()).setFromUserRole
                    ("student").setToUserId(userId).setMsg(msg).setTime(TimeUtil.getCurrentTime());

            // The pojo is serialized to a JSON string and sent on "private_chat", the same event
            // the incoming private chat handler listens on.
            chatSocketIO.emit(SocketEventString.PRIVATE_CHAT, new Object[]{privateChatInfo.getPrivateChatJsonStr()});
        } else if (listener != null) {
            listener.onInformation("网络连接已断开，消息发送失败");
        }
    }
}
