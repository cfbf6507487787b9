/*
 * Plays a live room and shows its events. onCreate finds the views and gives this activity, the
 * document view, the player and the two WebRTC renderers to the shared DWLive instance; playback
 * starts only once the TextureView supplies a surface. The library then calls the listener
 * methods, which write text into a few TextViews or open choice dialogs. Every UI change goes
 * through runOnUiThread, so the callbacks work from any thread. Button handlers send chat,
 * questions and answers back through DWLive, and the fields for source, quality, private-chat
 * partner and speaking state carry values from callbacks to later clicks.
 */
package com.bokecc.livemodule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.base.BaseActivity;
import com.bokecc.livemodule.utils.TimeUtils;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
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
import com.bokecc.sdk.mobile.live.rtc.RtcClient;
import com.bokecc.sdk.mobile.live.socket.SocketQuestionnaireHandler;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.onlineeducation.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播观看页：登录直播间成功后打开，把 DWLiveListener 交给直播库，
 * 播放直播流、显示文档，并把聊天、问答、签到、答题卡、抽奖、随堂测、问卷、公告和连麦显示给用户
 */
public class LivePlayActivity extends BaseActivity implements DWLiveListener, RtcClient.RtcClientListener {

    private static final String TAG = "LivePlayActivity";

    /**
     * The shared library instance; onDestroy stops it and calls its onDestroy, so it is not reused
     * by this activity afterwards.
     */
    private DWLive dwLive = DWLive.getInstance();
    /**
     * Created in onCreate and released in onDestroy after the live session has been stopped.
     */
    private DWLivePlayer player;
    /**
     * Set when the video texture becomes available and nulled when it is destroyed; the mode and
     * quality handlers pass whatever is current, which may be null.
     */
    private Surface surface;
    /**
     * Starts as video and is flipped by the play-mode button; it is also passed as the default
     * mode before playback starts.
     */
    private DWLive.PlayMode playMode = DWLive.PlayMode.VIDEO;
    /**
     * Filled by onInitFinished; it stays 0 before that, so the source button does nothing.
     */
    private int sourceCount;
    private int sourceIndex;
    /**
     * Replaced by onInitFinished; qualityIndex is an index into this list and is also the value
     * given to setQuality.
     */
    private List<QualityInfo> qualities = new ArrayList<>();
    private int qualityIndex;
    /**
     * Holds the sender of the most recent incoming private message, so the private-send button
     * always replies to that person.
     */
    private String privateChatUserId;
    /**
     * Set only by onEnterSpeak and onDisconnectSpeak; it decides whether the speak button hangs up
     * or applies to speak.
     */
    private boolean speaking;

    private TextView statusView;
    private TextView playedTimeView;
    private TextView announcementView;
    private TextView interactionView;
    private TextView chatListView;
    private TextView qaListView;
    private EditText chatInput;
    private EditText qaInput;
    private Button playModeButton;
    private Button rtcButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_play_activity);
        statusView = findViewById(R.id.live_status);
        playedTimeView = findViewById(R.id.live_played_time);
        announcementView = findViewById(R.id.live_announcement);
        interactionView = findViewById(R.id.live_interaction);
        chatListView = findViewById(R.id.live_chat_list);
        qaListView = findViewById(R.id.live_qa_list);
        chatInput = findViewById(R.id.live_chat_input);
        qaInput = findViewById(R.id.live_qa_input);
        playModeButton = findViewById(R.id.live_play_mode);
        rtcButton = findViewById(R.id.live_rtc);

        // Room info may be missing, in which case the default title stays.
        if (dwLive.getRoomInfo() != null) {
            setTitle(dwLive.getRoomInfo().getName());
        }
        if (!TextUtils.isEmpty(dwLive.getAnnouncement())) {
            announcementView.setText("公告：" + dwLive.getAnnouncement());
        }

        player = new DWLivePlayer(this);
        // Mode and quality are set here, but playback itself only begins in
        // onSurfaceTextureAvailable.
        dwLive.setDefaultPlayMode(playMode);
        dwLive.setQuality(qualityIndex);
        dwLive.setDWLivePlayParams(this, this, (DocView) findViewById(R.id.live_doc), player);
        dwLive.setRtcClientParameters(this, (SurfaceViewRenderer) findViewById(R.id.live_rtc_local),
                (SurfaceViewRenderer) findViewById(R.id.live_rtc_remote));

        TextureView videoView = findViewById(R.id.live_video);
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                // Playback starts as soon as there is a surface to render into.
                dwLive.start(surface);
                // Only sends the request; the value comes back later in onLivePlayedTime.
                dwLive.getLivePlayedTime();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The Surface wrapper is released and cleared so that later switches do not reuse
                // a dead surface.
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMode = playMode == DWLive.PlayMode.VIDEO ? DWLive.PlayMode.SOUND : DWLive.PlayMode.VIDEO;
                // The label names the mode the next press will switch to: audio mode while video
                // plays, and the other way round.
                playModeButton.setText(playMode == DWLive.PlayMode.VIDEO ? R.string.live_audio_mode : R.string.live_video_mode);
                dwLive.changePlayMode(surface, playMode);
            }
        });
        findViewById(R.id.live_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceCount > 1) {
                    sourceIndex = (sourceIndex + 1) % sourceCount;
                    dwLive.changePlaySource(sourceIndex);
                    showToast("已切换到线路" + (sourceIndex + 1));
                }
            }
        });
        findViewById(R.id.live_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least two qualities; the index wraps like the source index, and the
                // video restarts so the new quality is used.
                if (qualities.size() > 1) {
                    qualityIndex = (qualityIndex + 1) % qualities.size();
                    dwLive.setQuality(qualityIndex);
                    try {
                        dwLive.restartVideo(surface);
                        showToast("已切换到" + qualities.get(qualityIndex).getDesc());
                    } catch (DWLiveException e) {
                        // If the restart fails, only the error message is shown; qualityIndex
                        // keeps its new value.
                        showToast(e.getMessage());
                    }
                }
            }
        });
        findViewById(R.id.live_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, and blank text is not sent; the box is cleared only after
                // a send.
                String msg = chatInput.getText().toString().trim();
                if (!TextUtils.isEmpty(msg)) {
                    dwLive.sendPublicChatMsg(msg);
                    chatInput.setText("");
                }
            }
        });
        findViewById(R.id.live_private_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = chatInput.getText().toString().trim();
                // Until someone sends a private message there is no one to reply to, so nothing is
                // sent.
                if (TextUtils.isEmpty(privateChatUserId)) {
                    showToast("暂无可以私聊的人");
                } else if (!TextUtils.isEmpty(msg)) {
                    dwLive.sendPrivateChatMsg(privateChatUserId, msg);
                    chatInput.setText("");
                }
            }
        });
        findViewById(R.id.live_qa_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = qaInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // If the question cannot be built as JSON, the error is logged and the text
                    // stays in the box.
                    try {
                        dwLive.sendQuestionMsg(content);
                        qaInput.setText("");
                    } catch (JSONException e) {
                        Log.e(TAG, "提问失败：" + e.getMessage());
                    }
                }
            }
        });
        rtcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While speaking, a press hangs up; otherwise it applies, and the label stays on
                // "applying" until onEnterSpeak or onDisconnectSpeak changes it.
                if (speaking) {
                    dwLive.disConnectSpeak();
                } else {
                    dwLive.startVoiceRTCConnect();
                    rtcButton.setText("连麦申请中");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The live session is stopped and torn down before the player is released and before the
        // activity's own teardown.
        dwLive.stop();
        dwLive.onDestroy();
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /** 把一行追加到列表 */
    private void append(final TextView view, final String line) {
        // Library callbacks may come off the UI thread, so the append is posted; each line ends
        // with a newline, which keeps entries one per line.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.append(line + "\n");
            }
        });
    }

    /** 显示在某个文字控件上 */
    private void show(final TextView view, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    /** 在界面线程弹出选择框 */
    private void showChoice(final String title, final String[] items, final DialogInterface.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown once the activity is finishing, because its window may
                // already be going away.
                if (!isFinishing()) {
                    new AlertDialog.Builder(LivePlayActivity.this).setTitle(title).setItems(items, listener).show();
                }
            }
        });
    }

    // ---------------------------- 播放 ----------------------------

    @Override
    public void onException(DWLiveException exception) {
        Log.e(TAG, "直播异常：" + exception.getMessage());
        showToast(exception.getMessage());
    }

    @Override
    public void onLiveStatus(DWLive.PlayStatus playStatus) {
        // Every status other than PLAYING is shown as not started.
        show(statusView, playStatus == DWLive.PlayStatus.PLAYING ? "直播中" : "直播未开始");
    }

    @Override
    public void onStreamEnd(boolean isNormal) {
        show(statusView, isNormal ? "直播已结束" : "直播异常中断");
    }

    @Override
    public void isPlayedBack(boolean isPlayedBack) {
    }

    @Override
    public void onInitFinished(int playSourceCount, List<QualityInfo> qualityInfoList) {
        sourceCount = playSourceCount;
        // A null list becomes an empty one, so the size checks in the quality handler and here see
        // 0 instead of failing.
        qualities = qualityInfoList != null ? qualityInfoList : new ArrayList<QualityInfo>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each button is enabled only when there is more than one choice to switch
                // between.
                findViewById(R.id.live_source).setEnabled(sourceCount > 1);
                findViewById(R.id.live_quality).setEnabled(qualities.size() > 1);
            }
        });
    }

    @Override
    public void onLivePlayedTime(int playedTime) {
        // Negative values are skipped; seconds are turned into milliseconds, so 90 becomes 90000.
        if (playedTime >= 0) {
            show(playedTimeView, "已开播 " + TimeUtils.format(playedTime * 1000L));
        }
    }

    @Override
    public void onLivePlayedTimeException(Exception exception) {
        Log.e(TAG, "获取已直播时间失败：" + exception.getMessage());
    }

    @Override
    public void onBanStream(String reason) {
        show(statusView, "直播间已被封禁：" + reason);
    }

    @Override
    public void onUnbanStream() {
        show(statusView, "直播间已解封");
    }

    @Override
    public void onSwitchSource(String switchInfo) {
    }

    // ---------------------------- 文档 ----------------------------

    @Override
    public void onPageChange(String docId, String docName, int pageIndex, int totalPage) {
        // pageIndex counts from zero; page 0 of 10 is shown as 1/10.
        append(interactionView, "文档《" + docName + "》第" + (pageIndex + 1) + "/" + totalPage + "页");
    }

    @Override
    public void onSwitchVideoDoc(boolean isVideoMain) {
    }

    // ---------------------------- 房间消息 ----------------------------

    @Override
    public void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> msgs) {
        for (BroadCastMsg msg : msgs) {
            append(chatListView, "[广播] " + msg.getContent());
        }
    }

    @Override
    public void onBroadcastMsg(String msg) {
        append(chatListView, "[广播] " + msg);
    }

    @Override
    public void onAnnouncement(boolean isRemove, String announcement) {
        // Removing the announcement clears the text instead of showing an empty notice.
        show(announcementView, isRemove ? "" : "公告：" + announcement);
    }

    @Override
    public void onInformation(String msg) {
        showToast(msg);
    }

    @Override
    public void onNotification(String msg) {
        showToast(msg);
    }

    @Override
    public void onKickOut(int type) {
        showToast("您已被踢出直播间");
        // The toast is queued first, then the activity is closed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onUserCountMessage(int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dwLive.getRoomInfo() != null) {
                    // The online count is added to the room name, and nothing changes when room
                    // info is missing.
                    setTitle(dwLive.getRoomInfo().getName() + "（" + count + "人在线）");
                }
            }
        });
    }

    // ---------------------------- 聊天 ----------------------------

    @Override
    public void onHistoryChatMessage(ArrayList<ChatMessage> chatLogs) {
        for (ChatMessage msg : chatLogs) {
            // History entries go through the same method as live messages, so they look the same
            // in the list.
            onPublicChatMessage(msg);
        }
    }

    @Override
    public void onPublicChatMessage(ChatMessage msg) {
        append(chatListView, msg.getUserName() + "：" + msg.getMessage());
    }

    @Override
    public void onSilenceUserChatMessage(ChatMessage msg) {
        // Messages from silenced users are shown like any other public message.
        onPublicChatMessage(msg);
    }

    @Override
    public void onChatMessageStatus(String msgStatusJson) {
    }

    @Override
    public void onCustomMessage(String msg) {
        append(chatListView, msg);
    }

    @Override
    public void onPrivateChat(PrivateChatInfo info) {
        // Recorded before the line is shown, so a reply can go to this sender right away.
        privateChatUserId = info.getFromUserId();
        append(chatListView, "[私聊] " + info.getFromUserName() + "：" + info.getMsg());
    }

    @Override
    public void onPrivateChatSelf(PrivateChatInfo info) {
        append(chatListView, "[私聊] 我对" + info.getToUserName() + "说：" + info.getMsg());
    }

    @Override
    public void onBanChat(int mode) {
        showToast("您已被禁言");
    }

    @Override
    public void onUnBanChat(int mode) {
        showToast("您已被解除禁言");
    }

    // ---------------------------- 问答 ----------------------------

    @Override
    public void onQuestion(Question question) {
        append(qaListView, "问：" + question.getQuestionUserName() + "：" + question.getContent());
    }

    @Override
    public void onAnswer(Answer answer) {
        // An isPrivate value of 1 marks the answer as private.
        append(qaListView, "答：" + answer.getAnswerUserName() + (answer.getIsPrivate() == 1 ? "（私密）" : "") + "：" + answer.getContent());
    }

    @Override
    public void onPublishQuestion(String questionId) {
    }

    // ---------------------------- 签到、答题卡、抽奖 ----------------------------

    @Override
    public void onRollCall(int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No timer runs on this side; the duration only appears in the message, and the
                // dialog stays until the user taps it.
                new AlertDialog.Builder(LivePlayActivity.this).setTitle("签到")
                        .setMessage("请在" + duration + "秒内签到")
                        .setPositiveButton("签到", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dwLive.sendRollCall();
                                // Success is shown right after the roll call is sent, without
                                // waiting for any confirmation.
                                show(interactionView, "签到成功");
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onVoteStart(int voteCount, int voteType) {
        // Options are lettered from A; voteCount 4 gives A, B, C and D, and the tapped index, 0 to
        // 3, is sent as the answer. voteType is not used.
        String[] options = new String[voteCount];
        for (int i = 0; i < voteCount; i++) {
            options[i] = String.valueOf((char) ('A' + i));
        }
        showChoice("答题卡", options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dwLive.sendVoteResult(which);
                show(interactionView, "您已选择" + (char) ('A' + which));
            }
        });
    }

    @Override
    public void onVoteStop() {
        show(interactionView, "答题结束");
    }

    @Override
    public void onVoteResult(JSONObject jsonObject) {
        // The result is shown as raw JSON text.
        show(interactionView, "答题结果：" + jsonObject.toString());
    }

    @Override
    public void onStartLottery(String lotteryId) {
        show(interactionView, "抽奖开始");
    }

    @Override
    public void onStopLottery(String lotteryId) {
        show(interactionView, "抽奖结束");
    }

    @Override
    public void onLotteryResult(boolean isWin, String lotteryCode, String lotteryId, String winnerName) {
        show(interactionView, isWin ? "恭喜您中奖了，兑奖码：" + lotteryCode : "很遗憾没有中奖，中奖者：" + winnerName);
    }

    @Override
    public void onPrizeSend(int type, String viewerId, String viewerName) {
        show(interactionView, viewerName + "获得了老师的奖励");
    }

    // ---------------------------- 问卷 ----------------------------

    @Override
    public void onQuestionnairePublish(final QuestionnaireInfo info) {
        // Only the first subject is asked, and a questionnaire with no subjects is ignored.
        if (info.getSubjects().isEmpty()) {
            return;
        }
        final QuestionnaireInfo.Subject subject = info.getSubjects().get(0);
        String[] options = new String[subject.getOptions().size()];
        for (int i = 0; i < options.length; i++) {
            options[i] = subject.getOptions().get(i).getContent();
        }
        showChoice(info.getTitle() + "：" + subject.getContent(), options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The answer is a JSON object that maps the subject id to the id of the chosen
                    // option.
                    JSONObject answer = new JSONObject().put(subject.getId(), subject.getOptions().get(which).getId());
                    dwLive.sendQuestionnaireAnswer(new SocketQuestionnaireHandler.QuestionnaireListener() {
                        @Override
                        public void onSubmitResult(boolean isSuccess, String msg) {
                            // The submit result is shown through show, so this callback does not
                            // depend on which thread it arrives on.
                            show(interactionView, isSuccess ? "问卷提交成功" : "问卷提交失败：" + msg);
                        }
                    }, info.getId(), answer.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "问卷答案错误：" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onQuestionnaireStop(String questionnaireId) {
        show(interactionView, "问卷已结束");
    }

    @Override
    public void onExeternalQuestionnairePublish(String title, String externalUrl) {
        show(interactionView, title + "：" + externalUrl);
    }

    @Override
    public void onQuestionnaireStatis(QuestionnaireStatisInfo info) {
        // Shows the title with the number of people who submitted, then each option's content and
        // how often it was chosen, across all subjects.
        StringBuilder sb = new StringBuilder(info.getTitle() + "（" + info.getSubmitAnswerViewerCount() + "人提交）");
        for (QuestionnaireStatisInfo.Subject subject : info.getSubjects()) {
            for (QuestionnaireStatisInfo.Option option : subject.getOptions()) {
                sb.append(" ").append(option.getContent()).append(":").append(option.getSelectedCount());
            }
        }
        show(interactionView, sb.toString());
    }

    // ---------------------------- 随堂测 ----------------------------

    @Override
    public void onPracticePublish(final PracticeInfo info) {
        String[] options = new String[info.getOptions().size()];
        for (int i = 0; i < options.length; i++) {
            // The letter comes from each option's own index, so index 0 shows as A; the answer
            // sent is the id at the tapped position in the list.
            options[i] = String.valueOf((char) ('A' + info.getOptions().get(i).getIndex()));
        }
        showChoice("随堂测", options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> answers = new ArrayList<>();
                answers.add(info.getOptions().get(which).getId());
                dwLive.sendPracticeAnswer(info.getId(), answers);
            }
        });
    }

    @Override
    public void onPracticeStop(String practiceId) {
        // When the test stops, its statistics are requested; they arrive in onPracticStatis.
        dwLive.getPracticeStatis(practiceId);
    }

    @Override
    public void onPracticeClose(String practiceId) {
        show(interactionView, "随堂测已关闭");
    }

    @Override
    public void onPracticeSubmitResult(PracticeSubmitResultInfo info) {
        // An answerResult of 1 counts as correct; any other value counts as wrong.
        show(interactionView, info.getAnswerResult() == 1 ? "回答正确" : "回答错误");
    }

    @Override
    public void onPracticStatis(PracticeStatisInfo info) {
        show(interactionView, "随堂测统计：" + info.getAnswerPersonNum() + "人作答，正确率" + info.getCorrectRate());
    }

    // ---------------------------- 连麦 ----------------------------

    @Override
    public void onCameraOpen(int videoWidth, int videoHeight) {
    }

    @Override
    public void onAllowSpeakStatus(boolean isAllow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The speak button can be used only while speaking is allowed.
                rtcButton.setEnabled(isAllow);
            }
        });
    }

    @Override
    public void onSpeakError(Exception e) {
        showToast("连麦失败：" + e.getMessage());
    }

    @Override
    public void onDisconnectSpeak() {
        // The flag is cleared before the label is reset, so the next press applies to speak again.
        speaking = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rtcButton.setText(R.string.live_request_speak);
            }
        });
    }

    @Override
    public void onEnterSpeak(String videosize) {
        // The flag is set first, so the next press hangs up even before the label has changed.
        speaking = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rtcButton.setText(R.string.live_hangup);
            }
        });
    }
}
