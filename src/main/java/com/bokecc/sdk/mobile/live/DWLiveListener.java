/*
 * Declares callbacks that an implementer must provide for a live session, with no implementation
 * here. Every method returns void, so data only flows from the caller into the implementer, as
 * pojo objects, a JSONObject, a String named as JSON, or plain ids, counts and flags. An
 * implementer has to define every method, even ones it ignores.
 */
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播回调：播放状态、房间会话、聊天、问答、文档、签到/答题卡/抽奖、随堂测、问卷
 */
public interface DWLiveListener {

    // 播放
    void onException(DWLiveException exception);

    void onLiveStatus(DWLive.PlayStatus playStatus);

    void onStreamEnd(boolean isNormal);

    void isPlayedBack(boolean isPlayedBack);

    void onInitFinished(int playSourceCount, List<QualityInfo> qualityInfoList);

    void onLivePlayedTime(int playedTime);

    void onLivePlayedTimeException(Exception exception);

    void onBanStream(String reason);

    void onUnbanStream();

    void onSwitchSource(String switchInfo);

    // 文档
    void onPageChange(String docId, String docName, int pageIndex, int totalPage);

    void onSwitchVideoDoc(boolean isVideoMain);

    // 房间会话
    void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> msgs);

    void onBroadcastMsg(String msg);

    void onAnnouncement(boolean isRemove, String announcement);

    void onInformation(String msg);

    void onNotification(String msg);

    void onKickOut(int type);

    void onUserCountMessage(int count);

    // 聊天
    void onHistoryChatMessage(ArrayList<ChatMessage> chatLogs);

    void onPublicChatMessage(ChatMessage msg);

    void onSilenceUserChatMessage(ChatMessage msg);

    void onChatMessageStatus(String msgStatusJson);

    void onCustomMessage(String msg);

    void onPrivateChat(PrivateChatInfo info);

    void onPrivateChatSelf(PrivateChatInfo info);

    void onBanChat(int mode);

    void onUnBanChat(int mode);

    // 问答
    void onQuestion(Question question);

    void onAnswer(Answer answer);

    void onPublishQuestion(String questionId);

    // 签到、答题卡、抽奖、奖品
    void onRollCall(int duration);

    void onVoteStart(int voteCount, int voteType);

    void onVoteStop();

    void onVoteResult(JSONObject jsonObject);

    void onStartLottery(String lotteryId);

    void onStopLottery(String lotteryId);

    void onLotteryResult(boolean isWin, String lotteryCode, String lotteryId, String winnerName);

    void onPrizeSend(int type, String viewerId, String viewerName);

    // 问卷
    void onQuestionnairePublish(QuestionnaireInfo info);

    void onQuestionnaireStop(String questionnaireId);

    void onExeternalQuestionnairePublish(String title, String externalUrl);

    void onQuestionnaireStatis(QuestionnaireStatisInfo info);

    // 随堂测
    void onPracticePublish(PracticeInfo info);

    void onPracticeStop(String practiceId);

    void onPracticeClose(String practiceId);

    void onPracticeSubmitResult(PracticeSubmitResultInfo info);

    void onPracticStatis(PracticeStatisInfo info);
}
