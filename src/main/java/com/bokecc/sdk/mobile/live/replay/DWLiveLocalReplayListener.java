package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The parse callbacks come from the loading thread in the order onInfo, broadcast, chat, QA,
 * onPageInfoList and onInitFinished. onPageChange comes from the timer thread, and onException
 * comes only from a failed load.
 */
public interface DWLiveLocalReplayListener {

    /**
     * 初始化完成
     */
    public void onInitFinished();

    /**
     * DWLiveLocalReplay抛出的异常
     */
    public void onException(DWLiveException exception);

    /**
     * 触发广播回调
     *
     * @param broadCastMsgs 广播数组
     */
    public void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> broadCastMsgs);

    /**
     * 触发聊天回调
     *
     * @param chatMessages 聊天信息
     */
    public void onChatMessage(TreeSet<ReplayChatMsg> chatMessages);

    /**
     * 触发问答回调
     *
     * @param qaMsgs 问答数组
     */
    public void onQuestionAnswer(TreeSet<ReplayQAMsg> qaMsgs);

    /**
     * 触发PDF信息回调
     *
     * @param docInfo 文档信息
     */
    public void onPageInfoList(ArrayList<ReplayPageInfo> docInfo);

    /**
     * 触发PDF切页回调
     *
     * @param currentDocId   文档id
     * @param currentDocName 文档名称
     * @param currentPage    当前页数
     * @param totalPage      总页数
     */
    public void onPageChange(String currentDocId, String currentDocName, int currentPage, int totalPage);

    /**
     * 触发房间信息回调
     *
     * @param templateInfo 模板信息
     * @param roomInfo     房间信息
     */
    public void onInfo(TemplateInfo templateInfo, RoomInfo roomInfo);
}
