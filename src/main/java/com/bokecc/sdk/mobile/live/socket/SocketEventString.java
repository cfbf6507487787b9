/*
 * Holds socket.io event names as string constants, so that handlers registering with on and
 * senders calling emit use identical spellings. Only the string value travels on the wire; the
 * constant name is just how code refers to it. Names and values do not always match:
 * CHAT_MESSAGE_STATUS_MANAGER holds "chat_log_manage", so search by value when tracing traffic.
 * Comments can also overlap. BAN_STREAM and BAN_CHAT both carry the ban label but are different
 * events, and REPLY_VOTE is the event emitted by sendVoteResult, while VOTE_RESULT is the one
 * listened for by registVoteResultListener.
 */
package com.bokecc.sdk.mobile.live.socket;

/**
 * 事件字符串名称
 *
 */
public class SocketEventString {

    // 业务相关的命令字

    /************ 基础  *************/
    /**
     * 已经进入直播
     */
    public static final String AUTHORIZED = "authorized";

    /**
     * 公告
     */
    public static final String ANNOUNCEMENT = "announcement";

    /**
     * 通知
     */
    public static final String NOTIFICATION = "notification";

    /**
     * 信息
     */
    public static final String INFORMATION = "information";

    /**
     * 变更名称
     */
    public static final String CHANGE_NICKNAME = "change_nickname";

    /**
     * 踢出
     */
    public static final String KICK_OUT = "kick_out";

    /**
     * 房间设置
     */
    public static final String ROOM_SETTING = "room_setting";

    /**
     * 开关流
     */
    public static final String SWITCH_SOURCE = "switch_source";

    /**
     * 房间在线人数 room_user_count
     */
    public static final String ROOM_USER_COUNT = "room_user_count";

    /**
     * 广播消息
     */
    public static final String BROADCAST_MSG = "broadcast_msg";

    /************ 聊天相关 *************/
    /**
     * 聊天消息
     */
    public static final String CHAT_MESSAGE = "chat_message";

    /**
     * 定制消息
     */
    public static final String CUSTOM_MESSAGE = "custom_message";

    /**
     * 私聊消息
     */
    public static final String PRIVATE_CHAT = "private_chat";

    /**
     * 自己私聊发送的消息
     */
    public static final String PRIVATE_CHAT_SELF = "private_chat_self";

    /**
     * 禁言用户的聊天消息
     */
    public static final String SILENCE_USER_CHAT_MESSAGE = "silence_user_chat_message";

    /**
     * This has no comment of its own, so its value is the only description of the event. Changing
     * the string would stop it matching whatever the server sends or expects.
     */
    public static final String SPEAK_MESSAGE = "speak_message";

    /**
     * 禁言
     */
    public static final String BAN_STREAM = "ban_stream";

    /**
     * 解禁
     */
    public static final String UNBAN_STREAM = "unban_stream";
    
    /**
     * Like the neighbouring speak constants, only the string value identifies this event on the
     * socket.
     */
    public static final String SPEAK_PEER_LIST = "speak_peer_list";
    
    /**
     * This value is sent or matched as written; it has no other definition in this class.
     */
    public static final String ACCEPT_SPEAK = "accept_speak";
    
    /**
     * This is the last of the speak group. All four speak constants sit in the chat section, next
     * to the stream ban and unban events.
     */
    public static final String SPEAK_DISCONNECT = "speak_disconnect";
    
    /************ 直播相关 *************/
    /**
     * 结束直播
     */
    public static final String END_STREAM = "end_stream";

    /**
     * 发布直播
     */
    public static final String PUBLISH_STREAM = "publish_stream";

    /**
     * 聊天消息状态管理
     */
    public static final String CHAT_MESSAGE_STATUS_MANAGER = "chat_log_manage";

    /**
     * 禁言
     */
    public static final String BAN_CHAT = "ban_chat";

    /**
     * 解除禁言
     */
    public static final String UNBAN_CHAT = "unban_chat";

    /************ 白板相关 *************/
    /**
     * 画笔相关
     */
    public static final String DRAW = "draw";

    /**
     * 切换ppt
     */
    public static final String PAGE_CHANGE = "page_change";

    /**
     * 切换动画
     */
    public static final String ANIMATION_CHANGE = "animation_change";

    /************ 问答相关 ************/
    /**
     * 提问
     */
    public static final String QUESTION = "question";

    /**
     * 回答
     */
    public static final String ANSWER = "answer";

    /**
     * 发布问题
     */
    public static final String PUBLISH_QUESTION = "publish_question";

    /************* 活动相关 ***********/
    /**
     * 抽奖
     */
    public static final String START_LOTTERY = "start_lottery";
    
    /**
     * 停止抽奖
     */
    public static final String STOP_LOTTERY = "stop_lottery";
    
    /**
     * 中奖
     */
    public static final String WIN_LOTTERY = "win_lottery";

    /**
     * 签到
     */
    public static final String START_ROLLCALL = "start_rollcall";

    /**
     * 签到回应
     */
    public static final String ANSWER_ROLLCALL = "answer_rollcall";

    /**
     * 问卷结果
     */
    public static final String REPLY_VOTE = "reply_vote";

    /**
     * 开始问卷
     */
    public static final String START_VOTE = "start_vote";

    /**
     * 停止问卷
     */
    public static final String STOP_VOTE = "stop_vote";

    /**
     * 问卷结果
     */
    public static final String VOTE_RESULT = "vote_result";

    /**
     * 发送礼品
     */
    public static final String PRIZE_SEND = "prize_send";

    /**************** 问卷调查相关 ****************/
    /**
     * 发起问卷
     */
    public static final String QUESTIONNAIRE_PUBLISH = "questionnaire_publish";

    /**
     * 关闭问卷
     */
    public static final String QUESTIONNAIRE_PUBLISH_STOP = "questionnaire_publish_stop";

    /**
     * 查看结果
     */
    public static final String QUESTIONNAIRE_PUBLISH_STATIS = "questionnaire_publish_statis";

    /**
     * The wire value is "external_questionnaire_publish". Code must refer to the constant by its
     * name exactly as declared, since the name and the value are spelled differently.
     */
    public static final String EXTERANL_QUESTIONNAIRE_PUBLISH = "external_questionnaire_publish";

    /*************** 实践相关 ****************/
    /**
     *  发起实践
     */
    public static final String PRACTICE_PUBLISH = "practice_publish";

    /**
     * 关闭实践
     */
    public static final String PRACTICE_CLOSE = "practice_close";

    /**
     * 强制实践完成
     */
    public static final String PRACTICE_STOP = "practice_stop";
}
