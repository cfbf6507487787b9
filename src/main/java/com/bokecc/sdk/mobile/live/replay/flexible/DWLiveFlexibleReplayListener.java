package com.bokecc.sdk.mobile.live.replay.flexible;

import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.TreeSet;

/**
 * Callbacks for flexible replay. They report the login result, the full chat and Q&A sets, and
 * player state. The sets are TreeSets, so their order comes from whatever comparator they were
 * built with.
 */
public interface DWLiveFlexibleReplayListener {

    /**
     * 登录成功
     * @param roomInfo 当前直播间信息
     * @param templateInfo 页面模版信息
     */
    void onLogin(RoomInfo roomInfo, TemplateInfo templateInfo);

    /**
     * 登录失败
     * @param msg 错误信息
     */
    void onLoginFailed(String msg);

    /**
     * 问答完毕
     * @param replayQAMsgs
     */
    void onQuestionAnswer(TreeSet<ReplayQAMsg> replayQAMsgs);

    /**
     * 聊天完毕
     * @param replayChatMsgs
     */
    void onChatMessage(TreeSet<ReplayChatMsg> replayChatMsgs);

    /**
     * 播放前准备
     */
    void onPrepared();

    /**
     * 视频播放状态发生变化
     * @param on 是否在播放中
     */
    void onPlayStatusChange(boolean on);

    /**
     * 视频播放完成
     */
    void onCompletion();

    /**
     * 视频时长
     * @param duration
     */
    void onDuration(long duration);

    /**
     * 播放位置
     * @param time
     */
    void onPlayTime(long time);

    /**
     * 视频缓冲开始
     */
    void onBufferStart();

    /**
     * 视频缓冲结束
     */
    void onBufferEnd();
}
