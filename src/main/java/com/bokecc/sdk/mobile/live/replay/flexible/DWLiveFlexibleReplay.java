/*
 * Runs a flexible (interactive) replay through a shared singleton: the caller sets a surface, a
 * listener and optionally a DocView, then calls startPlayReplay. That call logs in on a background
 * thread, then reads room data, opens a socket, resolves the video address, starts an
 * IjkMediaPlayer and loads the chat, question-and-answer and document event logs. Once the player
 * is prepared, a one-second timer reports progress and hands document events due by the current
 * second to a Handler, which redraws strokes, changes pages and plays animations. State is kept in
 * fields shared by all these steps, so a new startPlayReplay first releases the previous player
 * and socket.
 */
package com.bokecc.sdk.mobile.live.replay.flexible;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.drm.DESUtil;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDraw;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawInterface;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageAnimation;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.socket.SocketIOHelper;
import com.bokecc.sdk.mobile.live.socket.SocketIOPool;
import com.bokecc.sdk.mobile.live.util.DevicesUtil;
import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;
import com.bokecc.sdk.mobile.live.widget.DocWebViewClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 灵动回放管理类
 */
public class DWLiveFlexibleReplay {

    private static final String TAG = "DWLiveFlexibleReplay";
    private Context context;
    /**
     * Created eagerly when the class loads; getInstance always returns this same object, so all
     * callers share one player, listener and event state.
     */
    private static DWLiveFlexibleReplay sInstance = new DWLiveFlexibleReplay();
    /**
     * Kept so that a surface set before login is still attached when startPlayer configures the
     * new player.
     */
    private Surface surface;
    private IjkMediaPlayer mediaPlayer;

    /**
     * Chooses the secure play address when one exists, and is also passed on to page URLs,
     * page-change events and the socket address.
     */
    private boolean secure = false;
    /**
     * A single Timer thread runs the progress task; startProgressTimer cancels the previous task
     * before scheduling a new one, so only one task ticks at a time.
     */
    private Timer timer = new Timer();
    private TimerTask playTimerTask;

    /**
     * Holds the login query; it is cleared and refilled on every startPlayReplay.
     */
    private Map<String, String> queryParams = new HashMap<String, String>();
    private DRMServer drmServer;

    private DWLiveFlexibleReplayListener listener;
    private ReplayLiveInfo liveInfo;
    private String roomId;
    private String userId;
    private String recordId;
    private String sessionId;
    private String playUrl;
    private String secPlayUrl;
    private String pcmToken;
    private String encryptRecordVideoId;
    private String encryptRecordId;
    private String pusherUrl;

    /**
     * Page-change records sorted by time; rebuilt by parseReplayInfo when the template shows
     * documents.
     */
    private ArrayList<ReplayPageInfo> pageInfos = new ArrayList<ReplayPageInfo>();
    /**
     * Every draw, page-change and animation event, sorted by time; this is the full list a
     * backward seek replays from.
     */
    private ArrayList<ReplayDrawInterface> replayEvents = new ArrayList<ReplayDrawInterface>();
    /**
     * The part of replayEvents not yet dispatched, still in time order; dispatchEvents removes
     * entries as it sends them, and clearReplayState refills it from replayEvents.
     */
    private ArrayList<ReplayDrawInterface> pendingEvents;
    /**
     * The last position, in whole seconds, handed to dispatchEvents; a smaller new position is
     * treated as a backward seek.
     */
    private long previousPosition = 0;

    private RoomInfo roomInfo;
    private TemplateInfo templateInfo;
    private Map<String, ReplayQAMsg> qaMessages;
    /**
     * Ordered by the comparator that ReplayChatMsg itself provides.
     */
    private TreeSet<ReplayChatMsg> chatMessages;
    private TreeSet<ReplayQAMsg> sortedQaMessages;

    private DocView docView;
    private DocImageView docImageView;
    private DocWebView docWebView;

    private Socket socketIO;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private DWLiveFlexibleReplay() {
    }

    public static DWLiveFlexibleReplay getInstance() {
        return sInstance;
    }

    /**
     * 设置是否使用https
     *
     * @param secure 是否使用https
     */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * 设置surface
     *
     * @param surface
     */
    public void setSurface(Surface surface) {
        // The surface is stored even when no player exists yet; startPlayer applies it to the
        // player it configures.
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * 设置灵动回放监听
     *
     * @param listener 监听
     */
    public void setDWLiveFlexibleReplayListener(
            DWLiveFlexibleReplayListener listener) {
        this.listener = listener;
    }

    /**
     * 设置docview
     *
     * @param docView
     */
    public void setDocView(DocView docView) {
        // The image and web views are fetched once here; the Handler and clearReplayState use
        // these cached references, so call this again if the DocView is replaced.
        this.docView = docView;
        if (this.docView != null) {
            this.docImageView = docView.getImageView();
            this.docWebView = docView.getWebView();
        } else {
            Log.w(TAG, "docview is null");
        }

    }

    /**
     * 改变播放状态
     *
     * @param playStatus
     */
    public void changePlayerStatus(final boolean playStatus) {
        // Nothing happens before startPlayReplay has created a player.
        if (mediaPlayer == null) {
            Log.e(TAG, "palyer is null");
            return;
        }

        // Starting is attempted only when the player reports it is playable, and pausing only
        // while it is playing, so repeated calls are harmless; unlike onPause, no listener
        // callback is made.
        if (playStatus) {
            if (mediaPlayer.isPlayable()){
                mediaPlayer.start();
            }
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * 改变播放进度
     *
     * @param time
     */
    public void setSeekPosition(long time) {
        if (mediaPlayer == null) {
            Log.e(TAG, "SeekPosition Failed, player == null");
            return;
        }

        // The seek is skipped when the player is not yet playable; after a backward seek the next
        // timer tick sees a smaller position and dispatchEvents redraws the document from the
        // start.
        if (mediaPlayer.isPlayable()) {
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * 改变播放速度
     *
     * @param speedNum
     */
    public void setPlaySpeed(float speedNum) {
        if (mediaPlayer == null) {
            Log.e(TAG, "set Play Speed Failed, player == null");
            return;
        }
        // Applies directly to the current player; a new player created by the next startPlayReplay
        // starts at its default speed.
        mediaPlayer.setSpeed(speedNum);
    }

    /**
     * 获取房间信息
     *
     * @return
     */
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * 获取直播间详情
     *
     * @return
     */
    public ReplayLiveInfo getReplayLiveInfo() {
        return liveInfo;
    }

    /**
     * 开始观看直播室
     */
    public void startPlayReplay(Context context, final ReplayLoginInfo loginInfo) {
        // Only the application context is kept; isPortrait later reads the screen orientation from
        // it.
        this.context = context.getApplicationContext();
        if (queryParams != null) {
            queryParams.clear();
        }

        if (loginInfo == null) {
            Log.e(TAG, "login info is null...");
            return;
        }

        // These checks and the next only log; the login request is still sent with whatever values
        // are present.
        if (TextUtils.isEmpty(loginInfo.getRoomId())
                || TextUtils.isEmpty(loginInfo.getUserId())) {
            Log.e(TAG, "roomid or userid is empty...");
        }

        if (TextUtils.isEmpty(loginInfo.getLiveId())
                && TextUtils.isEmpty(loginInfo.getRecordId())) {
            Log.e(TAG, "liveId and recordid is empty...");
        }

        // A player left from an earlier replay is stopped and released before the new one is
        // created.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            Log.w(TAG, "Release Player For ReNew");
        }

        if (socketIO != null) {
            SocketIOPool.disConnectSocket();
        }


        // The event list is emptied first so that clearReplayState, which copies it, leaves no
        // pending events from the previous replay.
        replayEvents = new ArrayList<ReplayDrawInterface>();

        clearReplayState();

        if (queryParams == null) {
            queryParams = new HashMap<String, String>();
        }
        this.roomId = loginInfo.getRoomId();
        this.userId = loginInfo.getUserId();
        this.recordId = loginInfo.getRecordId();

        // Null values from the login info are passed to HttpUtil.createQueryString unchanged; how
        // it renders them is decided there.
        queryParams.put("userid", userId);
        queryParams.put("roomid", roomId);
        queryParams.put("liveid", loginInfo.getLiveId());
        queryParams.put("recordid", recordId);
        queryParams.put("viewername", loginInfo.getViewerName());
        queryParams.put("viewertoken", loginInfo.getViewerToken());

        // The player must exist before the login thread reaches startPlayer, which returns early
        // when mediaPlayer is null.
        mediaPlayer = new IjkMediaPlayer();
        Log.w(TAG, "Create Player");

        // All network calls and the parsing that follows run on this worker thread, since Android
        // does not allow network access on the main thread; listener callbacks from this path
        // therefore also arrive on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在线回放用户登录查询
                try {
                    Log.w(TAG, "开始执行登录回放直播间的操作");
                    String result = DWHttpRequest.retrieve("https://view.live-service.example/api/callback/login?"
                            + HttpUtil.createQueryString(queryParams), 10000);
                    LogHelper.getInstance().writeLog("请求登录回放直播间，result = " + result);
                    // Any DWLiveException or JSONException that escapes handleLoginResponse ends
                    // up in the two handlers below and is reported through onLoginFailed.
                    handleLoginResponse(result);
                } catch (JSONException e) {
                    Log.w(TAG, "登录回放直播间失败，JSONException 错误信息" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onLoginFailed("登录回放直播间失败，JSONException ："
                                + e.getLocalizedMessage());
                    }
                } catch (DWLiveException e) {
                    Log.w(TAG, "登录回放直播间失败，DWLiveException 错误信息" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onLoginFailed("登录回放直播间失败，DWLiveException ："
                                + e.getLocalizedMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 处理登录请求结果
     * @param result
     * @throws DWLiveException
     * @throws JSONException
     */
    private void handleLoginResponse(String result) throws DWLiveException, JSONException {
        // A null result means the request produced no body; it is reported as a network error.
        if (result == null) {
            Log.e(TAG, "登录回放直播间失败，result = null");
            throw new DWLiveException(ErrorCode.NETWORK_ERROR, "网络问题");
        }
        JSONObject jsonObject = new JSONObject(result);
        boolean isSuccess = jsonObject.getBoolean("success");
        if (!isSuccess) {
            Log.e(TAG, "登录回放直播间失败，!isSuccess");
            throw new DWLiveException(ErrorCode.NETWORK_ERROR,
                    jsonObject.getString("msg"));
        }

        // Every field read below with getString or getJSONObject is required; a missing key throws
        // JSONException and the whole login is reported as failed.
        JSONObject playbackJSONData = jsonObject.getJSONObject("datas");
        this.sessionId = playbackJSONData.getString("sessionId");
        this.templateInfo = new TemplateInfo(playbackJSONData
                .getJSONObject("template"));

        encryptRecordVideoId = playbackJSONData.getJSONObject("live")
                .getString("encryptRecordvideoId");
        encryptRecordId = playbackJSONData.getString("encryptRecordId");

        this.roomInfo = new RoomInfo(
                playbackJSONData.getJSONObject("room"));

        // 初始化直播间详情
        this.liveInfo = new ReplayLiveInfo(
                playbackJSONData.getJSONObject("live"));

        // The DRM server has to be running before requestPlayInfo, because startPlayer reads its
        // port when the video carries a pcm token.
        initDrmServer();
        if (listener != null) {
            // onLogin is called before the play address and replay logs are fetched, so a later
            // failure in those steps comes after a successful login callback.
            listener.onLogin(roomInfo, templateInfo);
        }

        // 设置pusherUrl
        JSONObject node = playbackJSONData.getJSONObject("pusherNode");
        String encryptId = playbackJSONData.getJSONObject("room").getString("encryptId");
        // The socket address is built from the pusher node, the session and the room's encrypted
        // id; secure selects the scheme.
        pusherUrl = SocketIOHelper.getReplayPusherUrl(node, sessionId, secure, "primary", encryptId);

        // Only DWLiveException and URISyntaxException stop here with a log line; a JSONException
        // from requestPlayInfo or requestReplayInfo is not caught here and reaches onLoginFailed
        // in the login thread.
        try {
            if (sessionId == null) {
                Log.e(TAG, "sessionId == null");
                return;
            }
            // Order matters: requestPlayInfo starts the player, and requestReplayInfo then loads
            // the event logs; if requestPlayInfo throws, the replay logs are not loaded.
            initSocket(); // 初始化socket连接
            requestPlayInfo();
            requestReplayInfo();
        } catch (DWLiveException e) {
            Log.e(TAG, "开始回放失败，DWLiveException：" + e.getLocalizedMessage());
        } catch (URISyntaxException e) {
            Log.e(TAG, "开始回放失败，URISyntaxException：" + e.getLocalizedMessage());
        }
    }

    /**
     * 初始化socket连接
     */
    private void initSocket() throws URISyntaxException {
        Log.w(TAG, "初始化SocketIO");
        // The socket comes from SocketIOPool, and startPlayReplay and onDestroy disconnect it
        // through the same pool; only the connect event is handled.
        socketIO = SocketIOPool.getSocketIO(pusherUrl, new IO.Options());
        if (socketIO != null) {
            socketIO.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.w(TAG, "socket connected");
                }
            });
            socketIO.connect();
        }
    }

    /**
     * 获取播放地址
     *
     * @throws DWLiveException
     */
    private void requestPlayInfo() throws DWLiveException, JSONException {
        // A random value from 0 to 9999 is sent as rnd with each request.
        Random random = new Random();
        int rnd = random.nextInt(10000);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        // The key recordid is written twice; HashMap keeps the later value, so the request sends
        // encryptRecordId under recordid.
        params.put("recordid", recordId);
        params.put("videoid", encryptRecordVideoId);
        params.put("recordid", encryptRecordId);
        params.put("rnd", rnd + "");
        String result = DWHttpRequest.retrieve("https://view.live-service.example/api/vod/v2/play/mobilesdk?" + HttpUtil.createQueryString(params), 10000);
        // parsePlayUrl throws when no usable address is returned, so startPlayer only runs after a
        // valid play URL has been stored.
        parsePlayUrl(result);
        startPlayer();
    }

    /**
     * 获取回放详情
     *
     * @throws DWLiveException
     * @throws JSONException
     */
    private void requestReplayInfo() throws DWLiveException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("roomid", roomId);
        params.put("recordid", recordId);
        // Uses the plain recordId from login, not the encrypted one used for the play request.
        String result = DWHttpRequest.retrieve("https://view.live-service.example/api/view/callback/info?"
                + HttpUtil.createQueryString(params), 10000);
        parseReplayInfo(result);
    }

    /**
     * 解析回放详情
     */
    private void parseReplayInfo(String result) throws DWLiveException,
            JSONException {
        if (result == null){
            LogHelper.getInstance().writeLog("解析回放信息失败, result == null");
            throw new DWLiveException(ErrorCode.NETWORK_ERROR, "网络问题");
        }
        JSONObject replayInfosJsonObject = new JSONObject(result);
        if (!replayInfosJsonObject.getBoolean("success")) {
            LogHelper.getInstance().writeLog("解析回放信息失败, replayInfosJsonObject.getBoolean(success) = false ");
            throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取历史信息失败");
        }
        // All replay logs are read from datas.meta; each section is parsed only when the template
        // flag for that view equals "1".
        JSONObject jsonObject = replayInfosJsonObject.getJSONObject("datas").getJSONObject("meta");

        if ("1".equals(templateInfo.getChatView())) { // 有聊天
            // The chatLog array is required once the chat flag is "1"; if it is missing, a
            // JSONException aborts the remaining sections.
            parseChatLog(jsonObject.getJSONArray("chatLog"));
        }

        if ("1".equals(templateInfo.getQaView())) { // 有问答
            // Questions must be parsed before answers, because parseAnswers attaches each answer
            // to a question already present in qaMessages.
            parseQuestions(jsonObject.getJSONArray("question"));
            parseAnswers(jsonObject.getJSONArray("answer"));
            notifyQuestionAnswers();
        }

        // Document events are parsed only if setDocView was called with a non-null view before
        // this response is handled; otherwise nothing is drawn for this replay.
        if ("1".equals(templateInfo.getPdfView()) && docView != null) {
            replayEvents = new ArrayList<ReplayDrawInterface>();
            pageInfos = new ArrayList<ReplayPageInfo>();
            parseDraws(jsonObject.getJSONArray("draw"));
            parsePageChanges(jsonObject.getJSONArray("pageChange"));
            parseAnimations(jsonObject.getJSONArray("animation"));

            // 事件<draw/animation/pagechange>按time升序排列
            Collections.sort(replayEvents, new Comparator<ReplayDrawInterface>() {
                @Override
                public int compare(ReplayDrawInterface o1, ReplayDrawInterface o2) {
                    Integer t1 = o1.getTime();
                    Integer t2 = o2.getTime();
                    if (t1 == t2)
                        return 0;
                    else
                        return t1.compareTo(t2);
                }
            });

            // pageInfo按time升序排列
            Collections.sort(pageInfos, new Comparator<ReplayPageInfo>() {
                @Override
                public int compare(ReplayPageInfo o1, ReplayPageInfo o2) {
                    Integer t1 = o1.getTime();
                    Integer t2 = o2.getTime();
                    if (t1 == t2)
                        return 0;
                    else
                        return t1.compareTo(t2);
                }
            });

            // Refills pendingEvents from the sorted list and clears anything already drawn, so
            // playback starts dispatching from the first event.
            clearReplayState();
        }
    }

    /**
     * 解析并通知聊天
     *
     * @param chatLogJSONArray
     * @throws JSONException
     */
    private void parseChatLog(JSONArray chatLogJSONArray) throws JSONException {
        // The TreeSet orders messages with the comparator from ReplayChatMsg; entries the
        // comparator finds equal are kept only once.
        chatMessages = new TreeSet<ReplayChatMsg>(new ReplayChatMsg());
        for (int i = 0; i < chatLogJSONArray.length(); i++) {
            ReplayChatMsg replayChatMsg = new ReplayChatMsg(
                    chatLogJSONArray.getJSONObject(i));
            chatMessages.add(replayChatMsg);
        }
        if (listener != null) {
            listener.onChatMessage(chatMessages);
        }
    }

    /**
     * 解析问答问题
     *
     * @param questionJSONArray
     * @throws JSONException
     */
    private void parseQuestions(JSONArray questionJSONArray)
            throws JSONException {
        // Questions are keyed by question id; when the same id appears twice, the later entry
        // replaces the earlier one.
        qaMessages = new HashMap<String, ReplayQAMsg>();
        for (int i = 0; i < questionJSONArray.length(); i++) {
            ReplayQAMsg replayQAMsg = new ReplayQAMsg();
            replayQAMsg.setQuestionMsg(questionJSONArray.getJSONObject(i));
            qaMessages.put(replayQAMsg.getReplayQuestionMsg().getQuestionId(),
                    replayQAMsg);
        }
    }

    /**
     * 解析问答回答
     *
     * @param answerJSONArray
     * @throws JSONException
     */
    private void parseAnswers(JSONArray answerJSONArray) throws JSONException {
        for (int i = 0; i < answerJSONArray.length(); i++) {
            // Answers with isPrivate equal to 1 are skipped, and an answer whose encryptId matches
            // no parsed question is dropped.
            if (answerJSONArray.getJSONObject(i).getInt("isPrivate") != 1) {
                String questionId = answerJSONArray.getJSONObject(i)
                        .getString("encryptId");
                if (qaMessages.get(questionId) != null) {
                    qaMessages.get(questionId).setAnswerMsg(
                            answerJSONArray.getJSONObject(i));
                }
            }
        }
    }

    /**
     * 通知问答
     */
    private void notifyQuestionAnswers() {
        // The map's values are reordered by the comparator supplied by ReplayQAMsg before the
        // listener gets them.
        sortedQaMessages = new TreeSet<ReplayQAMsg>(new ReplayQAMsg());
        sortedQaMessages.addAll(qaMessages.values());
        if (listener != null) {
            listener.onQuestionAnswer(sortedQaMessages);
        }
    }

    /**
     * 解析draw
     *
     * @param drawJSONArray
     * @throws JSONException
     */
    private void parseDraws(JSONArray drawJSONArray) throws JSONException {
        for (int i = 0; i < drawJSONArray.length(); i++) {
            JSONObject drawJSONObject = drawJSONArray.getJSONObject(i);
            // Draw events go only into replayEvents; they are sorted together with page changes
            // and animations afterwards.
            replayEvents.add(new ReplayDraw(drawJSONObject));
        }
    }

    /**
     * 解析页面跳转信息
     *
     * @param PageInfoJSONArray
     * @throws JSONException
     */
    private void parsePageChanges(JSONArray PageInfoJSONArray) throws JSONException {
        for (int i = 0; i < PageInfoJSONArray.length(); i++) {
            JSONObject pageInfoJSONObject = PageInfoJSONArray.getJSONObject(i);
            // Each page-change entry is recorded twice: once as page data in pageInfos and once as
            // a dispatchable event, built with the secure flag.
            pageInfos.add(new ReplayPageInfo(pageInfoJSONObject));
            replayEvents.add(new ReplayPageChange(pageInfoJSONObject, secure));
        }
    }

    /**
     * 解析动画
     *
     * @param animationJSONArray
     * @throws JSONException
     */
    private void parseAnimations(JSONArray animationJSONArray) throws JSONException {
        for (int i = 0; i < animationJSONArray.length(); i++) {
            JSONObject animationJSONObject = animationJSONArray.getJSONObject(i);
            replayEvents.add(new ReplayPageAnimation(animationJSONObject));
        }
    }

    /**
     * 解析播放地址
     *
     * @throws DWLiveException
     * @throws JSONException
     */
    private void parsePlayUrl(String result) throws DWLiveException, JSONException {
        if (result == null) {
            throw new DWLiveException(ErrorCode.NETWORK_ERROR, "网络问题");
        }

        JSONObject jsonObject = new JSONObject(result);
        // isValid is read as a string; an empty value or the text "false" both mean no address was
        // granted.
        String isValid = jsonObject.getString("isValid");
        if (TextUtils.isEmpty(isValid)) {
            LogHelper.getInstance().writeLog("获取播放地址失败, TextUtils.isEmpty(isValid)");
            throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取播放地址失败");
        } else if ("false".equals(isValid)) {
            LogHelper.getInstance().writeLog("获取播放地址失败, 原因：" + jsonObject.optString("errorMsg"));
            throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取播放地址失败");
        }

        JSONArray videoJSONArray = jsonObject.getJSONArray("video");
        if (videoJSONArray == null || videoJSONArray.length() == 0) {
            LogHelper.getInstance().writeLog("获取播放地址失败, videoJSONArray == null || videoJSONArray.length() == 0");
            throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取播放地址失败");
        }
        // Only the first video entry is used; the optional keys become empty strings when absent,
        // and a missing pcmtoken also yields an empty token.
        playUrl = videoJSONArray.getJSONObject(0).optString("playurl");
        secPlayUrl = videoJSONArray.getJSONObject(0).optString("secureplayurl");
        if (videoJSONArray.getJSONObject(0).has("pcmtoken")) {
            pcmToken = videoJSONArray.getJSONObject(0).optString("pcmtoken");
        } else {
            pcmToken = "";
        }

        // The secure address alone is enough only when secure is on, it is non-empty and there is
        // no pcm token, because a tokenised stream is always played through playUrl. Example:
        // secure on, playUrl empty, secPlayUrl set, pcmToken "abc" gives securePlayable false, so
        // the method throws.
        boolean securePlayable = secure && !TextUtils.isEmpty(secPlayUrl) && TextUtils.isEmpty(pcmToken);
        if (TextUtils.isEmpty(playUrl) && !securePlayable) {
            LogHelper.getInstance().writeLog("获取播放地址失败, playUrl is empty");
            throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取播放地址失败");
        }
    }

    /**
     * 开始播放器
     */
    private void startPlayer() {
        // Returns without error when there is no address or the player was released, for example
        // by onDestroy during login.
        if (playUrl == null || mediaPlayer == null) {
            return;
        }

        try {
            // Set before the data source, as player options take effect when the stream is
            // prepared.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch",
                    1);
            mediaPlayer.setSurface(surface);
            if (secure && !TextUtils.isEmpty(secPlayUrl)) {
                if (TextUtils.isEmpty(pcmToken)) {
                    mediaPlayer.setDataSource(secPlayUrl);
                } else {
                    String drmUrl = "http://127.0.0.1:" + getDrmPort()
                            + "/?url=" + URLEncoder.encode(playUrl);
                    // The token is stored in the static DESUtil field and the DRM server is reset
                    // before the player starts requesting data from it.
                    DESUtil.token = pcmToken;
                    drmServer.reset();
                    mediaPlayer.setDataSource(drmUrl);
                }
            } else {
                if (TextUtils.isEmpty(pcmToken)) {
                    mediaPlayer.setDataSource(playUrl);
                } else {
                    String drmUrl = "http://127.0.0.1:" + getDrmPort()
                            + "/?url=" + URLEncoder.encode(playUrl);
                    DESUtil.token = pcmToken;
                    drmServer.reset();
                    mediaPlayer.setDataSource(drmUrl);
                }
            }
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // The duration is reported before onPrepared, and the progress timer starts
                    // only here, so no progress or document events are sent before the stream is
                    // prepared.
                    if (listener != null) {
                        listener.onDuration(mp.getDuration());
                        listener.onPrepared();
                        listener.onPlayStatusChange(true);
                    }
                    startProgressTimer();
                }
            });
            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            });
            mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                    switch (i) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.w(TAG, "Video Rendering Start");
                            break;

                        // Buffering start and end are reported as play status changes of false and
                        // true; at buffering end the player is started again.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.w(TAG, "Buffering Start");
                            if (listener != null) {
                                listener.onBufferStart();
                                listener.onPlayStatusChange(false);
                            }
                            break;

                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.w(TAG, "Buffering End");
                            iMediaPlayer.start();
                            if (listener != null) {
                                listener.onBufferEnd();
                                listener.onPlayStatusChange(true);
                            }
                            break;
                    }
                    // Returns true for every info code, including codes not handled by this
                    // switch.
                    return true;
                }
            });
    /* 异步解析流媒体，当MediaPlayer.state处于VideoState.Prepared时才可以start() */
            mediaPlayer.prepareAsync();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            Log.e(TAG, "catch IllegalStateException crash, when try to play");
        } catch (Exception e) {
            Log.e(TAG, "catch Exception crash：" + e.getLocalizedMessage());
        }
    }

    /**
     * Cancels any earlier task so a second prepare does not leave two tasks reporting progress.
     */
    private void startProgressTimer() {
        if (playTimerTask != null) {
            playTimerTask.cancel();
        }
        playTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs every 1000 ms on the Timer thread and does nothing while the player is
                // paused or buffering.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    long position = mediaPlayer.getCurrentPosition();
                    if (listener != null) {
                        // Near the end the full duration is reported instead. Example: duration
                        // 60000, position 59600, a gap of 400 below 500, so 60000 is sent; at
                        // 59400 the gap is 600 and 59400 is sent.
                        if ( (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) < 500) {
                            listener.onPlayTime(mediaPlayer.getDuration());
                        } else {
                            listener.onPlayTime(position);
                        }
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && docView != null) {
                        // Positions are converted to whole seconds before dispatch, so 12345
                        // becomes 12 and event times are compared as seconds.
                        dispatchEvents(position / 1000);
                    }
                }
            }
        };
        // Runs the first tick immediately, then once per second.
        timer.schedule(playTimerTask, 0, 1000);
    }

    public void onPause() {
        // Only a playing player is paused, and only then is the listener told the status is false.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onPlayStatusChange(false);
            }
        }
    }

    public void onDestroy() {
        surface = null;
        roomInfo = null;
        liveInfo = null;

        // Disconnects through the pool, the same way startPlayReplay does before a new login.
        if (socketIO != null) {
            SocketIOPool.disConnectSocket();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Log.w(TAG, "Release Player");
        }

        // Stopping the DRM server and clearing the field makes the next login's initDrmServer
        // create and start a new one.
        if (drmServer != null) {
            drmServer.stop();
            drmServer = null;
        }
    }

    /**
     * Synchronized on the instance, like the block in dispatchEvents, so pendingEvents is never
     * refilled while a dispatch thread is iterating it.
     */
    private synchronized void clearReplayState() {
        if (docImageView != null) {
            docImageView.clearDrawInfo();
        }
        if (docWebView != null) {
            docWebView.clearPageInfo();
        }
        // A copy is taken so that removing dispatched entries never changes replayEvents, which a
        // backward seek needs in full.
        pendingEvents = new ArrayList<ReplayDrawInterface>(replayEvents);
    }

    /**
     * Each tick starts a new thread that takes the instance lock, so ticks are processed one after
     * another; the UI work itself goes through the Handler.
     */
    private synchronized void dispatchEvents(final long position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
              synchronized (DWLiveFlexibleReplay.this) {
                // A backward seek clears the drawn state and refills pendingEvents, so all events
                // up to the new position are sent again. Example: previous 40, new 10 leads to a
                // reset and then events 0 to 10 being resent.
                if (previousPosition > position) { //seek 到之前的时间点
                    clearReplayState();
                    Log.e(TAG, "previousPosition > time, reset draw info");
                }

				/* 分发replayevents */
                Iterator<ReplayDrawInterface> iterator = pendingEvents.iterator();
                while (iterator.hasNext()) {
                    ReplayDrawInterface replayEvent = iterator.next();
                    if (replayEvent.getTime() > position) {
                        break;
                    }
                    if (replayEvent instanceof ReplayPageChange) {
                        Message message = new Message();
                        // Message codes: 2 is a page change, 11 adds a stroke to the buffer, 3 is
                        // an animation, and 12, sent after the loop, shows the buffered strokes.
                        message.what = 2;
                        message.obj = replayEvent;
                        handler.sendMessage(message);
                    } else if (replayEvent instanceof ReplayDraw) {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = replayEvent;
                        handler.sendMessage(message);
                    } else if (replayEvent instanceof ReplayPageAnimation) {
                        Message message = new Message();
                        message.what = 3;
                        message.obj = replayEvent;
                        handler.sendMessage(message);
                    }
                    // A sent event is removed so the next tick at the same or a later second does
                    // not send it again.
                    iterator.remove();
                }
                Message message = new Message();
                message.what = 12;
                handler.sendMessage(message);
                // Recorded under the lock so the next dispatch can compare against it for backward
                // seeks.
                previousPosition = position;
              }
            }
        }).start();

    }

    /**
     * Created without an explicit Looper, so it uses the Looper of the thread that creates the
     * singleton; the view calls below need that to be the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: /* 显示画笔 */
                    ReplayDraw replayDrawInfo = (ReplayDraw) msg.obj;
                    try {
                        // drawPath draws a stroke at once; addDrawPath for code 11 only buffers it
                        // until code 12 calls showDrawPath.
                        docImageView.drawPath(new JSONObject(replayDrawInfo.getData()), false);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    break;
                case 11: /* 缓冲画笔数据 */
                    ReplayDraw replayDrawInfoForBuffer = (ReplayDraw) msg.obj;
                    try {
                        docImageView.addDrawPath(new JSONObject(replayDrawInfoForBuffer.getData()));
                    } catch (JSONException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    break;

                case 12: /* 显示画笔 */
                    docImageView.showDrawPath(false);
                    break;

                case 2: /* 换页 */
                    final ReplayPageChange replayPageChange = (ReplayPageChange) msg.obj;

                    final PageInfo pageInfo = new PageInfo();
                    pageInfo.setPageIndex(replayPageChange.getPageNum());
                    pageInfo.setPageUrl(HttpUtil.getUrl(replayPageChange.getUrl(), secure));
                    pageInfo.setDocId(replayPageChange.getEncryptDocId());
                    pageInfo.setUseSDk(replayPageChange.isUseSDK());
                    pageInfo.setWidth(replayPageChange.getWidth());
                    pageInfo.setHeight(replayPageChange.getHeight());

                    // SDK pages are shown in the web view, scaled to the screen width. Example:
                    // page 1280 by 720 on a 1080-wide screen gives height 720 × 1080 / 1280 =
                    // 607.5, truncated to 607, and width 1080.
                    if (pageInfo.isUseSDk()) {
                        docWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                int viewWidth = DevicesUtil.getDeviceScreenWidth(context); // webview的宽度由屏幕的宽度决定
                                pageInfo.setHeight((int)(pageInfo.getHeight() * ((float)viewWidth / pageInfo.getWidth())));
                                pageInfo.setWidth(viewWidth);
                                docView.setDocLayoutParams(pageInfo.getWidth(), pageInfo.getHeight(), isPortrait(), false);
                                docWebView.setWebViewClient(new DocWebViewClient());
                                docImageView.setVisibility(View.VISIBLE);
                                docImageView.setBackgroundBitmap(pageInfo);
                                // The page URL is turned into the web page address by replacing
                                // ".jpg" with "/index.html", e.g. .../p1.jpg becomes
                                // .../p1/index.html; other URLs load nothing into the web view.
                                if (pageInfo.getPageUrl() != null && pageInfo.getPageUrl().endsWith(".jpg")) {
                                    String l = pageInfo.getPageUrl().replace(".jpg", "/index.html");
                                    docWebView.loadUrl(l);
                                }
                                docWebView.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // Non-SDK pages show only the image view; visibility changes are posted,
                        // while the background and layout are set at once on the handler thread.
                        docImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (docWebView != null) {
                                    docWebView.setVisibility(View.GONE);
                                }
                                if (docImageView != null) {
                                    docImageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        docImageView.setBackgroundBitmap(pageInfo);
                        docView.setDocLayoutParams(pageInfo.getWidth(), pageInfo.getHeight(), isPortrait(), true);
                    }
                    break;

                case 3: /* 动画 */
                    final ReplayPageAnimation replayPageAnimation = (ReplayPageAnimation) msg.obj;
                    try {
                        // Animation state is passed to the web page as JSON with docid, step and
                        // page, through a JavaScript function the loaded page is expected to
                        // define.
                        final JSONObject animation = new JSONObject();
                        animation.put("docid", replayPageAnimation.getEncryptDocId());
                        animation.put("step", replayPageAnimation.getStep());
                        animation.put("page", replayPageAnimation.getPageNum());
                        docWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                docWebView.loadUrl("javascript:on_cc_live_dw_animation_change(" + animation.toString() + ")");
                                docWebView.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isPortrait() {
        // Uses the application context stored by startPlayReplay, so it must not run before a
        // replay has started.
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void initDrmServer(){
        // A server already created is reused; if start throws IOException the object is still kept
        // and the error is only printed.
        if (drmServer == null){
            drmServer = new DRMServer();
            try {
                drmServer.start();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    private int getDrmPort(){
        // Requires drmServer to be non-null; handleLoginResponse calls initDrmServer before
        // startPlayer can reach this.
        return drmServer.getPort();
    }
}
