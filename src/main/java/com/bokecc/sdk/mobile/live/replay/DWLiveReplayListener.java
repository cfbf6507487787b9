/*
 * Callback set for a replay session: it receives init completion, exceptions, the broadcast, chat
 * and Q&A collections, the document page list, and page switches with document id, key, page
 * number and total pages.
 */
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Unlike DWLiveLocalReplayListener, it has no onInfo callback, and its page change passes a
 * document key in place of a name.
 */
public interface DWLiveReplayListener {

    /**
     * 初始化完成
     */
    public void onInitFinished();

    /**
     * DWLiveReplay抛出的异常
     */
    public void onException(DWLiveException exception);

    /**
     * 触发广播回调
     */
    public void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> broadCastMsgs);

    /**
     * 触发聊天回调
     */
    public void onChatMessage(TreeSet<ReplayChatMsg> chatMessages);

    /**
     * 触发问答回调
     */
    public void onQuestionAnswer(TreeSet<ReplayQAMsg> qaMsgs);

    /**
     * 触发PDF信息回调
     */
    public void onPageInfoList(ArrayList<ReplayPageInfo> docInfo);

    /**
     * 触发PDF切页回调
     */
    public void onPageChange(String currentDocId, String currentDocKey, int currentPage, int totalPage);

}
