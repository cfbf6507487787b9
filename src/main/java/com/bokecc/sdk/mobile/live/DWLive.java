/*
 * Runs one viewer's session in a live room as a process-wide singleton, from login through
 * playback, documents and room events. startLogin logs in over HTTP on a worker thread and keeps
 * the parsed template, room, viewer and pusher addresses in fields. start() needs that login data.
 * On one thread it requests a play address for the IjkMediaPlayer, and on another it opens a
 * socket.io connection whose events drive the rest of the session. Authorization fetches history
 * and the document list, publish and end events restart or end playback, and draw events reach the
 * document WebView after a delay. History document data stays in a field until both the history
 * response and the WebView home page are ready, and whichever arrives second shows it.
 */
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LiveInfo;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PageInfo;
import com.bokecc.sdk.mobile.live.pojo.PlayInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.RoomDocInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.rtc.RtcClient;
import com.bokecc.sdk.mobile.live.socket.SocketChatHandler;
import com.bokecc.sdk.mobile.live.socket.SocketEventHandler;
import com.bokecc.sdk.mobile.live.socket.SocketIOHelper;
import com.bokecc.sdk.mobile.live.socket.SocketIOPool;
import com.bokecc.sdk.mobile.live.socket.SocketPracticeHandler;
import com.bokecc.sdk.mobile.live.socket.SocketQaHandler;
import com.bokecc.sdk.mobile.live.socket.SocketQuestionnaireHandler;
import com.bokecc.sdk.mobile.live.socket.SocketRoomHandler;
import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.sdk.mobile.live.util.LogUtil;
import com.bokecc.sdk.mobile.live.util.NetworkUtils;
import com.bokecc.sdk.mobile.live.util.VersionReportHelper;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;
import com.bokecc.sdk.mobile.live.widget.DocWebViewClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.webrtc.SurfaceViewRenderer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播开发入口
 */
public class DWLive {
    // 主要属性
    private static DWLive instance = new DWLive();
    /**
     * Holds the application context, not the caller's Activity, because setDWLivePlayParams stores
     * getApplicationContext(). onDestroy clears it, and after that the questionnaire and practice
     * calls that check it do nothing.
     */
    private Context context;

    // 播放器相关
    private IjkMediaPlayer player;
    /**
     * Created once in the constructor and refilled by init() on each play-address response. Its
     * status drives handlePlayStatus and gates fetchHistoryInfo.
     */
    private PlayInfo playInfo;
    /**
     * Stays null until handlePlayStatus, startPlay or the end_stream listener first sets it.
     */
    private PlayStatus playStatus; // 当前播放状态
    /**
     * The heartbeat timer and its task form a pair. startRoomUserCountTimer cancels both before
     * creating new ones, so re-running socket setup does not leave an older heartbeat scheduled.
     */
    private Timer roomUserCountTimer; // 上报房间在线人数timer
    private TimerTask roomUserCountTask; // 上报房间在线人数task
    /**
     * Read only inside startPlay, so a change takes effect at the next prepare.
     */
    private boolean mediaCodecEnabled;
    /**
     * Index into the play host list. changePlaySource accepts only 0 up to the host count minus
     * one, and startPlay passes the index to playInfo for both the video and the audio URL.
     */
    private int playSourceIndex = 0;

    // 文档上显示相关
    private DocView docView;
    private DocWebView docWebView; // docView内部包含的WebView
    private DocImageView docImageView; // docView内部包含的FastImageView
    /**
     * Set true only by the home-page loaded callback. stop() and a home-page load error reset it.
     * parseHistoryInfo and changeDocBackgroundColor check it before running page scripts.
     */
    private boolean homePageLoaded;

    // 直播间信息相关
    private PublishInfo publishInfo;
    /**
     * Filled by parseLoginResponse. liveInfo and publishInfo keep their previous values when a
     * later login response lacks those keys, while announcement is reset to null instead.
     */
    private LiveInfo liveInfo;
    private TemplateInfo templateInfo;
    private RoomInfo roomInfo;
    private Viewer viewer;
    /**
     * Copied from LoginInfo and reused as query values for the document list and played-time
     * requests.
     */
    private String roomId;
    private String userId;
    private String announcement;

    // HashMap相关
    private HashMap<String, RoomDocInfo> roomDocInfos; // 全部文档信息列表
    /**
     * Cleared at the start of every setDWLiveLoginParams call and then becomes the login query
     * string. startPlay also reads userid and roomid from it for player statistics.
     */
    private Map<String, String> viewerParams; // 用于保存登录接口参数
    /**
     * setDWLiveLoginParams overwrites userid and roomid here but does not clear the map, so other
     * keys written by requestPlayUrl carry into later requests.
     */
    private Map<String, String> rtmpParams; // 用于保存获取rtmp地址接口参数
    /**
     * The per-viewer key is added by fetchHistoryInfo just before each history request.
     */
    private Map<String, String> historyParams; // 用于保存获取历史信息接口参数

    // socket 相关
    private Socket socket;
    private String primaryPusherUrl; // 主用推流地址
    private String backupPusherUrl; // 备用推流地址
    /**
     * The socket is built for this address. reconnectFailedListener swaps it between the primary
     * and backup addresses before building a new socket.
     */
    private String currentPusherUrl; // 当前推流地址
    /**
     * Taken from each successful play-address response and passed on as the upid statistics
     * parameter when the player is a DWLivePlayer.
     */
    private String upId;
    /**
     * startPlay and the authorized listener compare the room's multi-quality flag with 1 to decide
     * which quality values they use.
     */
    private static final int MULTI_QUALITY_ONE = 1;

    // 播放参数
    private PlayMode playMode = PlayMode.VIDEO;
    /**
     * Reset to NORMAL_MODE by every successful login. createSocket hands the current value to the
     * new room handler.
     */
    private DocModeType docModeType = DocModeType.NORMAL_MODE;
    /**
     * Passed to playInfo.getPlayUrl on the next startPlay. Changing it does not restart a running
     * stream.
     */
    private int quality;

    // 其他参数
    private JSONObject historyDocData;
    /**
     * Kept so restartVideo, changePlaySource and publish-triggered restarts reuse the last surface
     * given to start() or restartVideo.
     */
    private Surface surface; // 用于播放视频的Surface
    /**
     * onDestroy clears it, and almost every callback site null-checks it first.
     */
    private DWLiveListener listener;
    private DWLiveLoginListener loginListener;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    /**
     * Passed to pusher URL building, host lists, page info and questionnaires. startPlay passes
     * false in its place when the room delay is not 0.
     */
    private boolean useHttps = true; // 使用HTTPS访问

    /**
     * Rebuilt by parseQuestionHistory. parseAnswerHistory reads it to filter private answers, so
     * questions must be parsed before answers.
     */
    private ArrayList<String> myQuestionIds; // 私有答疑情况下 与回答相关的问题id列表
    /**
     * createSocket creates all six handlers and rtcClient afresh for each socket. Before the first
     * socket they are null, which is why the public send methods check them.
     */
    private SocketChatHandler chatHandler;
    private SocketEventHandler socketEventHandler;
    private SocketQaHandler qaHandler;
    private SocketRoomHandler roomHandler;
    private SocketQuestionnaireHandler questionnaireHandler;
    private SocketPracticeHandler practiceHandler;
    private RtcClient rtcClient;
    private RtcClient.RtcClientListener rtcClientListener;

    /**
     * Sets up only playInfo, the three parameter maps and the home-page flag. Room, viewer and
     * socket state wait for login and start().
     */
    private DWLive() {
        playInfo = new PlayInfo();

        // 用于保存登录接口参数
        viewerParams = new HashMap<>();

        // 用于保存获取rtmp地址接口参数
        rtmpParams = new HashMap<>();
        historyParams = new HashMap<>();

        homePageLoaded = false;
    }

    /**
     * 获取单例
     * */
    public static DWLive getInstance() {
        // The instance is created when the class loads. Every caller shares the same fields across
        // sessions, so values from an earlier room stay until overwritten.
        return instance;
    }

    /**
     * 设置播放相关参数：listener、context、docView和player
     * @param listener 回调接口
     * @param context Context
     * @param dwLivePlayDocView 显示文档的DocView
     * @param dwLivePlayer 播放器
     * */
    public void setDWLivePlayParams(DWLiveListener listener, Context context,
                                    DocView dwLivePlayDocView,IjkMediaPlayer dwLivePlayer) {
        // The listener and application context are stored first. The doc view and player are
        // replaced only when non-null, so passing null keeps ones set earlier.
        setDWLivePlayParams(listener,context);
        if(dwLivePlayDocView != null) {
            setDWLivePlayDocView(dwLivePlayDocView);
        }
        if(dwLivePlayer != null) {
            setDWLivePlayer(dwLivePlayer);
        }
    }

    /**
     * 设置直播相关的重要参数
     * @param listener 回调接口
     * @param context Activity
     * */
    public void setDWLivePlayParams(DWLiveListener listener, Context context) {
        // A null context throws NullPointerException here. Keeping the application context stops
        // the long-lived singleton from holding an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * 指定DWLive的播放器
     * @param player IjkMediaPlayer
     * */
    public void setDWLivePlayer(IjkMediaPlayer player) {
        // Only a DWLivePlayer gets the first-play flag. A plain IjkMediaPlayer is stored as it is.
        this.player = player;
        if (this.player instanceof DWLivePlayer) {
            ((DWLivePlayer)player).setFirstPlay(true);
        }
    }

    /**
     * 设置用于显示文档的DocView
     * @param docView DocView
     * */
    public void setDWLivePlayDocView(DocView docView) {
        // 用于显示文档
        this.docView = docView;
        // 如果PDF模板，初始化相关View
        if (templateInfo != null && "1".equals(templateInfo.getPdfView())) {
            // templateInfo comes from login. Called before a successful login, this method only
            // stores the view and skips the PDF setup, including the home-page load.
            if (docView != null) {
                docImageView = docView.getImageView();
                docWebView = docView.getWebView();
                docImageView.setFastDoc(true); // 极速模式
                loadHomePage(); // 初始化WebView的主页（基础加载相关的JS等）
                // Two async results meet here: the home-page load and the history fetch.
                // parseHistoryInfo shows data only when homePageLoaded is already true; otherwise
                // this callback shows the stored data once the page is ready.
                docWebView.getDocWebViewClient().setHomePageLoadListener(new DocWebViewClient.HomePageLoadListener() {
                    @Override
                    public void onHomePageLoaded() {
                        // Visibility changes go through post, so they run on the WebView's message
                        // queue whichever thread delivers the callback.
                        docWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                docWebView.setVisibility(View.VISIBLE);
                            }
                        });
                        LogHelper.getInstance().writeLog("home page loaded, check history data");
                        // The flag is set before the history check below, so a history response
                        // parsed after this point is shown directly by parseHistoryInfo.
                        homePageLoaded = true;
                        // 如果已经拿到了历史数据
                        if (historyDocData != null) {
                            LogHelper.getInstance().writeLog("history data has fetched, now put data to WebView");
                            showHistoryDocData();
                        }
                    }

                    @Override
                    public void onHomePageError() {
                        docWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                docWebView.setVisibility(View.INVISIBLE);
                            }
                        });
                        LogHelper.getInstance().writeLog("home page load error, maybe need reload page");
                        homePageLoaded = false;
                        // Schedules one reload after 2000 ms. If that reload fails too, the error
                        // callback runs again and schedules another.
                        docWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogHelper.getInstance().writeLog("try reload home page");
                                loadHomePage();
                            }
                        }, 2 * 1000);
                    }
                });
            }
        }
    }

    /**
     * 加载首页，用于预加载JS和设置基础参数
     * */
    private void loadHomePage() {
        // Builds the page URL from roomInfo's display mode plus the current millisecond time, so
        // each load uses a distinct URL. The load is posted to run on the WebView's queue.
        if (docWebView != null) {
            docWebView.post(new Runnable() {
                @Override
                public void run() {
                    LogHelper.getInstance().writeLog("run initWebViewHomePage method");
                    docWebView.loadUrl("https://image.livecloud.example/dpforandroid/dp.html?" +
                            "displayMode=" + roomInfo.getDocumentDisplayMode() + "&t="
                            + System.currentTimeMillis());
                }
            });
        } else {
            LogHelper.getInstance().writeLog("run initWebViewHomePage, but WebView is null");
        }
    }

    /**
     * 填充展示历史文档数据
     * */
    private synchronized void showHistoryDocData() {
        // WebView尚未附加到窗口时，延迟后再次尝试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, if the WebView is not yet attached to a window, a retry is queued
            // 500 ms later. Either run may consume the data, because the posted runnable sets
            // historyDocData to null after use.
            if (docWebView != null && !docWebView.isAttachedToWindow()) {
                Log.w("LiveSdk:", "WebView Has Not AttachedToWindow");
                try {
                    Thread.currentThread().join(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                docWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHistoryDocData();
                    }
                }, 500);
            }
        }
        if (docWebView != null) {
            docWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because another queued run may already
                    // have consumed the data before this one executes.
                    if (historyDocData != null && docWebView != null) {
                        Log.i("LiveSdk:", "show history doc data!");
                        LogHelper.getInstance().writeLog("show history doc data!");
                        // In FREE_MODE the resetWithMeta replay is skipped, so the page the viewer
                        // chose through changePageTo is kept. The room handler still receives the
                        // history below.
                        if (docModeType != DocModeType.FREE_MODE)
                        {
                            // evaluateJavascript is available from API 19. Older devices run the
                            // same script through a javascript: URL.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                if (historyDocData != null) {
                                    docWebView.evaluateJavascript("window.resetWithMeta(" + historyDocData.toString() + ")",
                                            null);
                                }
                            } else {
                                if (historyDocData != null) {
                                    docWebView.loadUrl("javascript:window.resetWithMeta(" + historyDocData.toString() + ")");
                                }
                            }
                        }
                        if (roomHandler != null && historyDocData != null) {
                            // The room handler gets the same JSON text that was injected, so later
                            // page-change handling can take the history into account.
                            roomHandler.setHistoryDocChangeInfo(historyDocData.toString());
                        }
                        // 历史数据只展示一次
                        historyDocData = null;
                    }
                }
            });
        }
    }

    /**
     * 设置直播登录相关参数
     * @param dwLiveLoginListener 回调接口
     * @param loginInfo 登录信息，包括登录参数
     */
    public void setDWLiveLoginParams(DWLiveLoginListener dwLiveLoginListener, LoginInfo loginInfo) {
        // The map is cleared before the null check. A null loginInfo therefore leaves no login
        // query behind, while the listener and ids from before stay set.
        if (viewerParams != null) {
            viewerParams.clear();
        }

        if (loginInfo == null) {
            Log.e("DWLive", "login info is null...");
            return ;
        }

        // Empty ids are only logged, not rejected. They are still stored and sent with the later
        // requests.
        if (TextUtils.isEmpty(loginInfo.getRoomId()) || TextUtils.isEmpty(loginInfo.getUserId())) {
            LogUtil.e("DWLive", "roomid or userid is empty...");
        }

        this.loginListener = dwLiveLoginListener;
        roomId = loginInfo.getRoomId();
        userId = loginInfo.getUserId();
        if(viewerParams == null) {
            viewerParams = new HashMap<>();
        }
        viewerParams.put("userid", loginInfo.getUserId());
        viewerParams.put("roomid", loginInfo.getRoomId());
        // Optional viewer fields are added only when non-empty, so the query string leaves them
        // out instead of sending blank values.
        if (loginInfo.getViewerName() != null && !loginInfo.getViewerName().isEmpty()) {
            viewerParams.put("viewername", loginInfo.getViewerName());
        }
        if (loginInfo.getViewerToken() != null && !loginInfo.getViewerToken().isEmpty()) {
            viewerParams.put("viewertoken", loginInfo.getViewerToken());
        }
        if (loginInfo.getViewerCustomUa() != null && !loginInfo.getViewerCustomUa().isEmpty()) {
            viewerParams.put("viewercustomua", loginInfo.getViewerCustomUa());
        }
        if (loginInfo.getViewerCustomInfo() != null && !loginInfo.getViewerCustomInfo().isEmpty()) {
            viewerParams.put("viewercustominfo", loginInfo.getViewerCustomInfo());
        }
        if (loginInfo.getGroupId() != null && !loginInfo.getGroupId().isEmpty()) {
            viewerParams.put("groupid", loginInfo.getGroupId());
        }

        // Version data goes into the same map, so it becomes part of the login query string built
        // by loginRoom.
        VersionReportHelper.appendLiveVersionInfo(viewerParams);


        // 用于保存获取rtmp地址接口参数
        rtmpParams.put("userid", userId);
        // The play-address request uses the same ids. requestPlayUrl may add a low-latency key to
        // this map later.
        rtmpParams.put("roomid", roomId);

        // History requests share these ids. The viewer key is not known yet and is added in
        // fetchHistoryInfo after login fills viewer.
        historyParams.put("userid", userId);
        historyParams.put("roomid", roomId);
    }

    /**
     * 启动异步登录线程，因为网络操作因此需要在异步执行
     * */
    public void startLogin() {
        // Without a login listener there is nowhere to report the result, so login is refused
        // before any network work starts.
        if (loginListener == null) {
            Log.e("LiveSdk:","Live Login Failed，DWLiveLoginListener is NULL");
            LogHelper.getInstance().writeLog("Live Login Failed，DWLiveLoginListener is NULL");
            return;
        }
        // loginRoom blocks on network I/O, so it runs on a new thread. Results and failures reach
        // loginListener from that worker thread, not the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.getInstance().writeLog("执行直播间登录操作");
                    loginRoom();
                } catch (JSONException e) {
                    LogHelper.getInstance().writeLog("登录直播间失败，JSONException 错误信息" + e.getLocalizedMessage());
                    Log.e("LiveSdk:","登录直播间失败，JSONException 错误信息" + e.getLocalizedMessage());
                    if (loginListener != null) {
                        // JSON parse problems, including missing required keys, are wrapped as
                        // PROCESS_FAIL. Server-reported failures arrive below as the
                        // DWLiveException thrown by parseLoginResponse.
                        loginListener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL, e.getMessage()));
                        Log.e("LiveSdk:","CallBack DWLiveLoginListener.onException, Reason = " + e.getLocalizedMessage());
                    }
                } catch (DWLiveException e) {
                    LogHelper.getInstance().writeLog("登录直播间失败，DWLiveException 错误信息" + e.getLocalizedMessage());
                    Log.e("LiveSdk:","登录直播间失败，DWLiveException 错误信息" + e.getLocalizedMessage());
                    if (loginListener != null) {
                        loginListener.onException(e);
                    }
                }
            }
        }).start();
    }

    /**
     * 根据初始化参数（登录用户、房间ID），去异步登录直播间
     * */
    private void loginRoom() throws DWLiveException, JSONException {
        // 断开socket连接
        disconnectSocket();

        // 直播间登录
        String resultString = DWHttpRequest.retrieve("https://view.livecloud.example/api/room/login?" + HttpUtil.createQueryString(viewerParams),
                5000);
        // A null body is reported as NETWORK_ERROR. Any other body, even one describing a failure,
        // goes to parseLoginResponse, which checks the success flag.
        if (resultString == null) {
            LogHelper.getInstance().writeLog("dwlive login failed, result is null..");
            throw new DWLiveException(ErrorCode.NETWORK_ERROR, "登录失败");
        } else {
            parseLoginResponse(resultString);
            // Logged only after parsing succeeds. By then the login listener has already been
            // called from inside parseLoginResponse.
            LogHelper.getInstance().writeLog("dwlive login success，json data：" + resultString);
        }
    }

    /**
     * 直播相关开始操作
     */
    public void start(Surface surface) {
        // The surface is stored before the worker starts so startPlay, reached through
        // requestPlayUrl, can use it. In VIDEO mode a null surface makes startPlay throw
        // INVALID_REQUEST.
        this.surface = surface;
        if (listener == null) {
            Log.w("DWLive", "dwLiveListener为空，聊天、问答等回调事件将不被触发");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // roomInfo is filled only by a successful login. Without it no play URL is
                // requested, although the socket setup started below still runs.
                if(getRoomInfo() == null){
                    Log.e("DWLive", "roomInfo is null, 无法继续进行播放相关操作");
                    LogHelper.getInstance().writeLog("roomInfo is null, 无法继续进行播放相关操作");
                    return ;
                }
                // 获取播放地址
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    LogHelper.getInstance().writeLog("执行获取播放地址操作");
                    // A room delay of 0 selects the low-latency request, which adds lowlatency=1
                    // to the query.
                    requestPlayUrl(getRoomInfo().getDelayTime() == 0);
                } catch (JSONException e) {
                    LogHelper.getInstance().writeLog("获取播放地址失败，JSONException：" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL, e.getMessage()));
                    }
                } catch (IOException e) {
                    LogHelper.getInstance().writeLog("获取播放地址失败，IOException：" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onException(new DWLiveException(ErrorCode.INVALID_REQUEST, e.getMessage()));
                    }
                } catch (DWLiveException e) {
                    LogHelper.getInstance().writeLog("获取播放地址失败，DWLiveException：" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onException(e);
                    }
                }
            }
        }).start();

        // 初始化socket
        initSocket();
    }

    /**
     * 异步去执行初始化Socket操作
     * */
    private void initSocket() {
        // Socket creation and the heartbeat share one worker. If createSocket throws, the
        // heartbeat is not started and the error reaches the listener as INVALID_REQUEST.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.getInstance().writeLog("执行初始化socket操作");
                    createSocket();
                    startRoomUserCountTimer(); // 开启定时向房间发送信息，表明自身存在
                } catch (Exception e) {
                    LogHelper.getInstance().writeLog("执行初始化socket操作失败，错误：" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onException(new DWLiveException(ErrorCode.INVALID_REQUEST, e.getMessage()));
                    }
                }
            }
        }).start();
    }

    /**
     * 解析返回房间信息，为直播参数赋值
     *
     * @param loginInfoString JSON返回值
     */
    private void parseLoginResponse(String loginInfoString) throws DWLiveException, JSONException {
        // getBoolean and getString throw JSONException when success or msg is missing. startLogin
        // then reports PROCESS_FAIL, whereas success=false is thrown as INVALID_REQUEST with the
        // server's message.
        JSONObject jsonObject = new JSONObject(loginInfoString);
        boolean success = jsonObject.getBoolean("success");
        String errMsg = jsonObject.getString("msg");
        if (!success) {
            LogHelper.getInstance().writeLog("登录直播间失败，errMsg：" + errMsg);
            throw new DWLiveException(ErrorCode.INVALID_REQUEST, errMsg);
        }

        // 解析"success":true部分json字符串
        JSONObject datas = jsonObject.getJSONObject("datas");

        // pusherNode, template, room, viewer and pusher are required: a missing one throws
        // JSONException. live, announcement and publishInfo are optional.
        JSONObject pusherNodeObject = datas.getJSONObject("pusherNode");
        JSONObject template = datas.getJSONObject("template");
        templateInfo = new TemplateInfo(template);
        JSONObject room = datas.getJSONObject("room");
        roomInfo = new RoomInfo(room);
        if (datas.has("live")) {
            JSONObject live = datas.getJSONObject("live");
            liveInfo = new LiveInfo(live);
        }
        JSONObject viewer = datas.getJSONObject("viewer");
        this.viewer = new Viewer(viewer);
        // Reset when absent so a previous room's announcement text does not carry over to this
        // session.
        if (datas.has("announcement")) {
            announcement = datas.getString("announcement");
        } else {
            announcement = null;
        }

        if (datas.has("publishInfo")) {
            JSONObject publishInfoObject = datas.getJSONObject("publishInfo");
            publishInfo = new PublishInfo(publishInfoObject);
        }

        JSONObject pusherObject = datas.getJSONObject("pusher");
        String nsp = pusherObject.getString("nsp");

        // Both addresses come from the same node object and differ only in the primary or backup
        // selector. A new socket starts on the primary.
        primaryPusherUrl = SocketIOHelper.getPusherUrl(pusherNodeObject, this.viewer, useHttps, "primary", nsp);
        backupPusherUrl = SocketIOHelper.getPusherUrl(pusherNodeObject, this.viewer, useHttps, "backup", nsp);
        currentPusherUrl = primaryPusherUrl; // 连接主用推流地址(Primary)

        // A fresh login resets the document mode. A FREE_MODE choice from an earlier session must
        // be set again through changeDocModeType after login.
        if (docModeType != DocModeType.NORMAL_MODE) {
            docModeType = DocModeType.NORMAL_MODE;
        }
        LogHelper.getInstance().writeLog("登录直播间成功，解析数据完成");
        // The listener runs on the login worker thread, before the doc WebView's fit-width flag is
        // updated below.
        if (loginListener != null) {
            loginListener.onLogin(templateInfo, this.viewer, roomInfo, publishInfo);
        }
        // Fit-width follows the room's display mode from isDocFitWidth, which is true only for
        // mode 2.
        if (docWebView != null) {
            docWebView.setDocFitWidth(isDocFitWidth());
        }
    }

    /**
     * Tears down any existing socket, then asks the pool for one bound to currentPusherUrl. A null
     * address or null pool result is reported as PROCESS_FAIL and the method returns before
     * creating any handler.
     */
    private void createSocket() throws URISyntaxException {
        // 先调用disconnectSocket方法断开端口
        if (socket != null) {
            disconnectSocket();
            socket = null;
        }
        if (currentPusherUrl == null) {
            if (listener != null) {
                LogHelper.getInstance().writeLog("currentPusher socket地址为空，无法创建socket");
                listener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL, "socket地址为空"));
            }
            return ;
        }
        socket =  SocketIOPool.getSocketIO(currentPusherUrl, SocketIOHelper.getDWOptions());
        if (socket == null) {
            if (listener != null) {
                LogHelper.getInstance().writeLog("创建socket失败，socket == null");
                listener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL, "socket地址为空"));
            }
            return ;
        }

        // 创建连麦客户端
        rtcClient = new RtcClient(context, rtcClientListener, socket, viewer, localRenderer, remoteRenderer);

        // 聊天模块
        chatHandler = new SocketChatHandler();

        // 事件处理类
        socketEventHandler = new SocketEventHandler();

        // QA模块
        qaHandler = new SocketQaHandler();

        // 房间模块
        roomHandler = new SocketRoomHandler();

        questionnaireHandler = new SocketQuestionnaireHandler();

        // 随堂测
        practiceHandler = new SocketPracticeHandler();
        // 区分模式
        roomHandler.setDocModeType(docModeType);

        // Registration needs every handler above to exist. It ends with socket.connect(), so
        // events arrive only after all listeners are attached.
        registerSocketListeners();
    }

    /**
     * Binds the core connection and stream events to the listeners declared at the end of the
     * class. Then each handler registers its own events using the current listener, template,
     * viewer and view values.
     */
    private void registerSocketListeners() {
        LogHelper.getInstance().writeLog("开始设置SocketIO各类事件监听并执行socket.connect()");
        socket.on("connect", connectListener);
        socket.on("reconnect_failed", reconnectFailedListener);
        socket.on("connecting", connectingListener);
        socket.on("connect_error", connectErrorListener);
        socket.on("disconnect", disconnectListener);
        socket.on("reconnect", reconnectListener);
        socket.on("authorized", authorizedListener);
        socket.on("draw", drawListener);
        socket.on("publish_stream", publishStreamListener);
        socket.on("end_stream", endStreamListener);
        socket.on("announcement", announcementListener);
        socket.on("change_nickname", changeNicknameListener);

        // 设置房间模块监听事件
        roomHandler.registRoomUserCountListener(listener, socket);
        roomHandler.registInformationListener(listener, socket);
        roomHandler.registNotificationListener(listener, socket);
        roomHandler.registBanStreamListener(listener, socket);
        roomHandler.registUnbanStreamListener(listener, socket);
        // Page changes get the whole doc view and useHttps. Animations get the inner image view
        // and WebView picked up in setDWLivePlayDocView, which are null if that setup never ran.
        roomHandler.registPageChangeListener(context, socket, listener, templateInfo, docView, useHttps);
        roomHandler.registPageAnimationListener(socket, templateInfo, docImageView, docWebView);
        roomHandler.registKickOutListener(this, listener, socket);
        roomHandler.registBroadcastMsgListener(socket, listener);
        roomHandler.registSwitchSourceListener(listener, socket);
        // Room settings go through rtcClient, which createSocket has just built for this socket.
        roomHandler.registRoomSettingListener(rtcClient, listener, socket);


        // 设置直播间问答监听事件
        qaHandler.registQuestionListener(listener, socket, templateInfo);
        qaHandler.registPublishQuestionListener(listener, socket, templateInfo);
        qaHandler.registAnswerListener(listener, socket, templateInfo, viewer);

        // 设置直播间聊天监听事件
        chatHandler.registPublicChatMessageListener(listener, socket, templateInfo);
        chatHandler.registChatMessageStatusListener(listener, socket, templateInfo);
        chatHandler.registCustomMessageListener(listener, socket);
        chatHandler.registPrivateChatListener(listener, socket, templateInfo);
        chatHandler.registPrivateChatSelfListener(listener, socket, templateInfo);
        chatHandler.registSilenceUserChatMessageListener(listener, socket, templateInfo);
        chatHandler.registBanChatMessageListener(listener, socket, templateInfo);
        chatHandler.registUnBanChatMessageListener(listener, socket, templateInfo);

        // socketEventHandler
        socketEventHandler.registRollCallListener(listener, socket);
        socketEventHandler.registStartVoteListener(listener, socket);
        socketEventHandler.registStopVoteListener(listener, socket);
        socketEventHandler.registVoteResultListener(listener, socket);
        socketEventHandler.registStartLotteryListener(listener, socket);
        socketEventHandler.registStopLotteryListener(listener, socket);
        socketEventHandler.registWinLotteryListener(listener, socket, viewer);
        socketEventHandler.registPrizeSendListener(listener, socket);

        // 问卷
        questionnaireHandler.registQuestionnaireListener(listener, socket, useHttps, viewer);
        questionnaireHandler.registQuestionnaireStopListener(listener, socket);
        questionnaireHandler.registExeternalQuestionnaireListener(listener, socket, useHttps, viewer);
        questionnaireHandler.registQuestionnaireStatisListener(listener, socket, useHttps, viewer);


        // 随堂测
        practiceHandler.registPracticePublishListener(listener, socket, viewer);
        practiceHandler.registPracticeStopListener(listener, socket);
        practiceHandler.registPracticeCloseListener(listener, socket);


        // 注册连麦相关socket监听
        socket.on("accept_speak", rtcClient.onAcceptSpeak);
        socket.on("speak_peer_list", rtcClient.onSpeakPeerList);
        socket.on("speak_message", rtcClient.onSpeakMessage);
        socket.on("speak_disconnect", rtcClient.onSpeakDisconnect);

        socket.connect();
    }

    /**
     * 断开socket连接
     */
    private void disconnectSocket() {
        // Disconnects the held socket and asks the pool to drop its connection. The field itself
        // stays set, which is why createSocket nulls it separately.
        if (socket != null) {
            //先正常退出
            socket.disconnect();
            SocketIOPool.disConnectSocket();
        }
    }

    /**
     * 获取播放地址
     * */
    private void requestPlayUrl(boolean isLow) throws DWLiveException, JSONException {
        LogHelper.getInstance().writeLog("登录后，请求RTMP播放地址");
        if(isLow){
            rtmpParams.put("lowlatency","1");
        }
        String resultString = DWHttpRequest.retrieve("https://zeus.livecloud.example/api/rtmp/play?" +
                HttpUtil.createQueryString(rtmpParams), 5000);

        // A null body becomes NETWORK_ERROR. Other bodies go to parsePlayUrlResponse, which checks
        // the result field.
        if (resultString == null) {
            LogHelper.getInstance().writeLog("请求RTMP播放地址失败");
            throw new DWLiveException(ErrorCode.NETWORK_ERROR, "get rtmp play url fail");
        } else {
            LogHelper.getInstance().writeLog("请求RTMP播放地址成功，result：" + resultString);
            parsePlayUrlResponse(resultString);
        }
    }

    /**
     * 解析播放地址
     * */
    private void parsePlayUrlResponse(String buildURL) throws DWLiveException, JSONException {
        // Anything other than result=OK becomes INVALID_REQUEST. After that, upid and live are
        // required keys.
        JSONObject jsonObject = new JSONObject(buildURL);
        String resultString = jsonObject.getString("result");
        if (!"OK".equals(resultString)) {
            LogHelper.getInstance().writeLog("获取直播播放地址失败，resultString is not == ok， result = " + buildURL);
            throw new DWLiveException(ErrorCode.INVALID_REQUEST, "get url fail");
        }

        upId = jsonObject.getString("upid");
        JSONObject live = jsonObject.getJSONObject("live");
        playInfo.init(live);
        //如果新的liveId和旧的liveId不一致，重新标记为首次播放并记录新的liveId
        if(liveId != null
                && playInfo != null
                && !TextUtils.isEmpty(playInfo.getLiveId())
                && !playInfo.getLiveId().equals(liveId)){
            // A live id different from the one recorded marks a new broadcast. A DWLivePlayer is
            // flagged as first play again, then the new id is remembered.
            if (player instanceof DWLivePlayer) {
                ((DWLivePlayer)player).setFirstPlay(true);
            }

            liveId = playInfo.getLiveId();
        }

        // Runs on whichever worker requested the URL, either start()'s thread or the
        // publish_stream thread, so listener callbacks come from there.
        handlePlayStatus();
    }

    /**
     * 根据直播状态（正在直播、正在准备、已结束），执行相应操作
     * @throws DWLiveException DWLiveException
     */
    private void handlePlayStatus() throws DWLiveException {
        // Status 0 starts playback at once. 1 and 2 both set PREPARING but report differently: 1
        // through onLiveStatus, 2 through onStreamEnd(true). 3 only logs, and any other value does
        // nothing.
        switch (playInfo.getStatus()) {
            case 0:
                LogHelper.getInstance().writeLog("当前播放状态：playing");
                // An offset of 0 means no playback parameter is added, so the live edge is played.
                startPlay(0);
                break;
            case 1:
                LogHelper.getInstance().writeLog("当前播放状态：preparing");
                // 直播准备中
                playStatus = PlayStatus.PREPARING;
                if (listener != null) {
                    listener.onLiveStatus(playStatus);
                }
                break;
            case 2:
                LogHelper.getInstance().writeLog("当前播放状态：finish");
                // 直播已结束
                playStatus = PlayStatus.PREPARING;
                if (listener != null) {
                    listener.onStreamEnd(true);
                }
                break;
            case 3:
                Log.i("DWLive", "over watcher");
                break;
            default:
                break;
        }
    }

    /**
     * 执行获取房间所有文档信息
     * */
    private void fetchRoomDocs() {
        // Builds its own query from roomId and userId. An empty response leaves roomDocInfos
        // unchanged, and a JSON error is only logged, so this method reports nothing to the
        // listener.
        Map<String, String> roomDocParams = new HashMap<>();
        roomDocParams.put("roomid", roomId);
        roomDocParams.put("userid", userId);
        String resultString = DWHttpRequest.retrieve("https://view.livecloud.example/api/room/docs?" +
                HttpUtil.createQueryString(roomDocParams), 5000);
        if (!TextUtils.isEmpty(resultString)) {
            try {
                parseRoomDocs(resultString);
            } catch (JSONException e) {
                LogHelper.getInstance().writeLog("获取直播所有文档信息信息失败，Reason = Json Parse Error");
            }
        }
    }

    /**
     * 解析房间所有文档信息
     * */
    private void parseRoomDocs(String buildURL) throws JSONException {
        // success=false is logged but parsing continues. A response without datas.docs then throws
        // JSONException, which fetchRoomDocs logs.
        JSONObject jsonObject = new JSONObject(buildURL);
        boolean success = jsonObject.getBoolean("success");
        String msg = jsonObject.getString("msg");
        if (!success) {
            LogHelper.getInstance().writeLog("获取直播所有文档信息信息失败，msg:" + msg);
            Log.e("LiveSdk:","获取直播所有文档信息信息失败，msg:" + msg);
        }
        JSONObject datas = jsonObject.getJSONObject("datas");
        JSONArray docs = datas.getJSONArray("docs");

        // The map is replaced, not merged, so documents missing from the latest response
        // disappear. Ids are the keys, so a repeated doc id keeps its last entry.
        roomDocInfos = new HashMap<>();
        for (int i = 0; i < docs.length(); i++) {
            RoomDocInfo roomDocInfo = new RoomDocInfo(docs.getJSONObject(i));
            roomDocInfos.put(roomDocInfo.getDocId(), new RoomDocInfo(docs.getJSONObject(i)));
        }
    }

    /**
     * 获取直播历史信息
     * */
    private void fetchHistoryInfo() throws DWLiveException, JSONException {
        // History is fetched only while the play status is 0. For other statuses this returns
        // quietly, and the authorized listener still goes on to fetch documents.
        if (playInfo.getStatus() != 0) {
            return;
        }

        // viewer comes from login. The key is written on every call, replacing the previous value.
        historyParams.put("key", viewer.getKey());
        String resultString = DWHttpRequest.retrieve("https://view.livecloud.example/api/view/info?" +
                HttpUtil.createQueryString(historyParams), 5000);
        if (resultString == null) {
            LogHelper.getInstance().writeLog("获取直播历史信息失败，result == null");
            throw new DWLiveException(ErrorCode.NETWORK_ERROR, "get history info fail");
        } else {
            LogHelper.getInstance().writeLog("请求直播历史信息成功，准备解析json数据");
            parseHistoryInfo(resultString);
        }
    }

    /**
     * 解析直播历史信息
     * */
    private void parseHistoryInfo(String buildURL) throws DWLiveException, JSONException{
        JSONObject jsonObject = new JSONObject(buildURL);
        boolean success = jsonObject.getBoolean("success");
        String errMsg = jsonObject.getString("msg");
        if (!success) {
            LogHelper.getInstance().writeLog("获取直播历史信息失败，msg:" + errMsg);
            throw new DWLiveException(ErrorCode.INVALID_REQUEST, errMsg);
        }

        JSONObject datas = jsonObject.getJSONObject("datas");
        JSONObject meta = datas.getJSONObject("meta");

        // When meta does not say "1" for isPublishing, nothing is stored or dispatched: no
        // document data, broadcasts, questions, answers or chat.
        if (!"1".equals(meta.getString("isPublishing"))) {
            return;
        }

        // 保存历史文档数据
        historyDocData = new JSONObject();
        // Only pageChange, animation and draw are kept for the WebView. The other meta arrays go
        // straight to the listener below.
        historyDocData.put("pageChange", meta.getJSONArray("pageChange"));
        historyDocData.put("animation", meta.getJSONArray("animation"));
        historyDocData.put("draw", meta.getJSONArray("draw"));

        // If the page is not ready, the data waits in historyDocData and the home-page loaded
        // callback shows it later.
        if (docWebView != null && homePageLoaded) {
            Log.i("LiveSdk:", "Has Loaded WebView HomePage, Show History Data");
            LogHelper.getInstance().writeLog("has loaded webview home page, show history data");
            showHistoryDocData();
        } else {
            Log.w("DWLive", "not load history doc data");
            LogHelper.getInstance().writeLog("not load history doc data");
        }

        // 最后翻页信息
        dispatchLastPageChange(meta.getJSONArray("pageChange"));
        // 广播信息
        dispatchBroadcastHistory(meta.getJSONArray("broadcast"));
        // 问答相关
        parseQuestionHistory(meta.getJSONArray("question"));
        // Answers come after questions because parseQuestionHistory fills myQuestionIds, which the
        // private-answer filter reads.
        parseAnswerHistory(meta.getJSONArray("answer"));
        // 聊天相关
        if (meta.has("chatLog")) {
            // chatLog is optional; the other meta arrays read above are required and throw
            // JSONException when missing.
            parseChatHistory(meta.getJSONArray("chatLog"));
        }

        LogHelper.getInstance().writeLog("解析直播历史数据完毕");
    }

    /**
     * 只分发历史数据中的最后一次翻页信息
     * */
    private void dispatchLastPageChange(JSONArray pageChangeHistory){
        // Only the final element is dispatched. For history [p1, p2, p3], just p3 reaches
        // onPageChange, and an empty array dispatches nothing.
        try{
            if (pageChangeHistory.length() > 0) {
                JSONObject last = (JSONObject)pageChangeHistory.get(pageChangeHistory.length() - 1);
                PageInfo pageInfo = new PageInfo();
                pageInfo.setHistoryPageInfo(last, useHttps);
                if(listener != null){
                    listener.onPageChange(pageInfo.getDocId(), pageInfo.getDocName(),
                            pageInfo.getPageIndex(), pageInfo.getTotalPage());
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 广播历史信息
     * */
    private void dispatchBroadcastHistory(JSONArray broadcastHistory){
        // A null or empty array produces no callback. Otherwise the whole list is built before one
        // delivery, so a parse error on any item drops the entire batch.
        if(broadcastHistory != null && broadcastHistory.length()>0){
            try{
                ArrayList<BroadCastMsg> broadCastMsgs = new ArrayList<>();
                for (int i = 0; i < broadcastHistory.length(); i++) {
                    BroadCastMsg broadCastMsg = new BroadCastMsg(broadcastHistory.getJSONObject(i));
                    broadCastMsgs.add(broadCastMsg);
                }
                if(this.listener != null){
                    this.listener.onHistoryBroadcastMsg(broadCastMsgs);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析观看历史问答问题
     * */
    private void parseQuestionHistory(JSONArray questionHistoryArray) throws JSONException {
        // Every question is dispatched. Its id is also kept when the asker's id equals this
        // viewer's id, which requires viewer to be set.
        myQuestionIds = new ArrayList<>();
        for (int i = 0; i < questionHistoryArray.length(); i++) {
            Question question = new Question();
            question.setHistoryQuestion((JSONObject)questionHistoryArray.get(i));
            dispatchQuestion(question);
            if (this.getViewer().getId().equals(question.getQuestionUserId())) {
                myQuestionIds.add(question.getId());
            }
        }
    }

    /**
     * 解析观看历史问答问题回答
     * */
    private void parseAnswerHistory(JSONArray answerHistoryArray) throws JSONException {
        for (int i = 0; i < answerHistoryArray.length(); i++) {
            // isPrivate and encryptId are required on each answer. encryptId is matched against
            // the ids of questions this viewer asked, so a public answer or a private answer to
            // one of those questions is dispatched.
            int isPrivate = answerHistoryArray.getJSONObject(i).getInt("isPrivate");
            String encryptId = answerHistoryArray.getJSONObject(i).getString("encryptId");
            /* 以下几种状态显示回答：
             * 1. 不是私有回答
             * 2. 是私有回答但是问题是自己发的
             */
            if (isPrivate != 1 || myQuestionIds.contains(encryptId)) {
                Answer answer = new Answer();
                answer.setHistoryAnswer((JSONObject) answerHistoryArray.get(i));
                dispatchAnswer(answer);
            }
        }
    }

    /**
     * 处理对话历史
     * */
    private void parseChatHistory(JSONArray chatHistoryArray) throws JSONException {
        // A template chatView of "0" means history chat is skipped entirely.
        if ("0".equals(templateInfo.getChatView())) {
            return;
        }
        // Messages are collected and delivered as one list. An empty array gives no callback.
        if (chatHistoryArray != null && chatHistoryArray.length() != 0) {
            ArrayList<ChatMessage> historyChatMessageList = new ArrayList<>();
            for (int i = 0; i < chatHistoryArray.length(); i++) {
                ChatMessage historyMessage = new ChatMessage();
                historyMessage.setHistoryChat(chatHistoryArray.getJSONObject(i));
                historyChatMessageList.add(historyMessage);
            }
            if (listener != null) {
                listener.onHistoryChatMessage(historyChatMessageList);
            }
        }
    }

    /**
     * 切换播放源（例如：用户端切网速时，从默认高画质切换为低画质）
     */
    public void changePlaySource(int index) {
        // Indices outside 0 to hostCount−1 are ignored. With 2 hosts, index 2 or −1 returns
        // without change, while 1 is stored and playback restarts from offset 0 on the calling
        // thread.
        if (playInfo == null) {
            return;
        }

        if (index >= playInfo.getHost(useHttps).size() || index < 0) {
            return;
        }

        // 进行相关操作，例如重新开启播放
        playSourceIndex = index;
        try {
            if (false) {
                throw (IOException) null;
            }
            startPlay(0);
        } catch (IOException io) {
            if (listener != null) {
                listener.onException(new DWLiveException(ErrorCode.NETWORK_ERROR, "播放失败"));
            }
        } catch (DWLiveException e) {
            if (listener != null) {
                listener.onException(e);
            }

        }
    }

    /**
     * 用户端根据不同网络情况，切换播放模式（音频播放/视频播放）
     * */
    public void changePlayMode(Surface surface, PlayMode mode) {
        // The mode is stored before restarting, because startPlay reads playMode to pick the audio
        // or video URL and to decide whether a surface is required.
        this.playMode = mode;

        try {
            if (false) {
                throw (IOException) null;
            }
            restartVideo(surface);
        } catch (IOException io) {
            if (listener != null) {
                listener.onException(new DWLiveException(ErrorCode.NETWORK_ERROR, "播放失败"));
            }
        } catch (DWLiveException e) {
            if (listener != null) {
                listener.onException(e);
            }
        }
    }

    /**
     * 切换显示模式
     *
     */
    public void changeDocModeType(DocModeType modeType) {
        // Same-mode calls return early. The field changes even without a room handler or doc view;
        // createSocket later passes it to the new room handler, though the next login resets it.
        if (docModeType == modeType) {
            return;
        }

        // 切换模式
        docModeType = modeType;
        if (roomHandler != null && docView != null) {
            roomHandler.changeDocModeType(modeType, docView);
        }
    }

    /**
     * 翻页响应方法
     * @param docId 文档id
     * @param pageNum 翻页位置
     */
    public boolean changePageTo(String docId, int pageNum) {
        // Page turns are refused in NORMAL_MODE. Returns false when the doc list, the doc, its
        // pages or the requested page is missing; otherwise a page_change message is built and
        // true is returned whether or not a WebView exists.
        if (docModeType == DocModeType.NORMAL_MODE) {
            return false;
        }

        try {
            if (roomDocInfos == null) {
                return false;
            }

            RoomDocInfo roomDocInfo = roomDocInfos.get(docId);
            if (roomDocInfo== null) {
                return false;
            }

            if (roomDocInfo.getPages() == null) {
                return false;
            }

            RoomDocInfo.Page page = (RoomDocInfo.Page) roomDocInfo.getPages().get(pageNum);
            if (page == null) {
                return false;
            }

            final JSONObject contentObject = new JSONObject();
            contentObject.put("docid", docId);
            contentObject.put("fileName", roomDocInfo.getDocName());
            contentObject.put("page", pageNum);
            contentObject.put("url", page.getSrc());
            contentObject.put("useSDK", false);

            final JSONObject pageChangeMsg = new JSONObject();
            pageChangeMsg.put("action", "page_change");
            pageChangeMsg.put("value", contentObject);

            // Posted so loadUrl runs on the WebView's queue whichever thread called changePageTo.
            if (docWebView != null) {
                docWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        docWebView.loadUrl("javascript:pageChange(" + pageChangeMsg.toString() + ")");
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 页面加载完成后，通过js修改文档背景色
     */
    public void changeDocBackgroundColor(final String color) {
        // Dropped, not queued, until homePageLoaded is true, so a call made before the page loads
        // has no effect.
        if (!homePageLoaded) {
            return;
        }
        if (docWebView != null) {
            docWebView.post(new Runnable() {
                @Override
                public void run() {
                    // For color "#000" the script becomes window.setDocCss("background:#000;\n" +
                    // "display:inline-block;"). The page script concatenates the two CSS
                    // declarations, with the escaped \n giving a newline between them.
                    docWebView.loadUrl("javascript:window.setDocCss(\"background:" + color + ";\\n\" +\n" +
                            "\"display:inline-block;\")");
                }
            });
        }
    }

    /**
     * Read in startPlay when options are set, so a playing stream keeps its current decoder until
     * the next prepare.
     */
    public void setMediaCodec(boolean mediaCodecEnabled) {
        this.mediaCodecEnabled = mediaCodecEnabled;
    }

    /**
     * Only stores the mode for the next startPlay, whereas changePlayMode sets the same field and
     * restarts playback at once.
     */
    public void setDefaultPlayMode(PlayMode mPlayMode) {
        playMode = mPlayMode;
    }

    /**
     * Passed to playInfo.getPlayUrl along with the multi-quality flag on the next startPlay.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * 停止直播
     */
    public void stop() {
        LogHelper.getInstance().writeLog("调用DWLive.stop()，停止直播");
        // Order matters: RTC is released first, then the speak request is cancelled over the
        // socket while it is still connected. Only after that are the heartbeat stopped and the
        // socket disconnected.
        if (rtcClient != null) {
            rtcClient.dispose();
            rtcClient.cancelTimer();
        }
        disConnectApplySpeak();
        disConnectSpeak();
        if (roomHandler != null) {
            roomHandler.setVideoMainNULL();
        }
        // The heartbeat stops before the socket is disconnected, so no later tick sends on a
        // socket being torn down.
        stopRoomUserCountTimer();
        disconnectSocket();
        if (docImageView != null) {
            docImageView.clear();
        }
        if (player != null) {
            player.stop();
        }

        // Later history data and background-color calls must wait for a new home-page load. The
        // socket, handlers and player objects are kept for reuse.
        homePageLoaded = false;
    }

    /**
     * Only destroys rtcClient and drops references. Disconnecting the socket, stopping the
     * heartbeat and stopping the player happen in stop(), not here.
     */
    public void onDestroy() {
        LogHelper.getInstance().writeLog("调用DWLive.onDestroy()，释放资源");
        if (rtcClient != null)
            rtcClient.destroy();
        listener = null;
        localRenderer = null;
        remoteRenderer = null;

        docImageView = null;

        if (context != null) {
            context = null;
        }
        player = null;
        rtcClientListener = null;
    }

    /**
     * 处理手机屏幕旋转/折叠，重新适配文档画面
     * @param newConfig Configuration
     */
    public void docApplyNewConfig(Configuration newConfig) {
        // Only PDF templates react. After the view handles the new configuration, rooms whose
        // display mode is not 2 also ask the page script to resize.
        if (docView != null && templateInfo != null && "1".equals(templateInfo.getPdfView())) {
            docView.onConfigurationChanged(newConfig);
            if (!isDocFitWidth() && docWebView != null) {
                docWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        docWebView.loadUrl("javascript:window.resize()");
                    }
                });
            }
        }
    }

    /**
     * Prepares the player for the current play URL. Positive wsStreamTimeREL values add a playback
     * offset and report isPlayedBack(true); 0 plays live. A missing player, or a missing surface
     * in VIDEO mode, throws DWLiveException.
     */
    private void startPlay(int wsStreamTimeREL) throws DWLiveException {
        LogHelper.getInstance().writeLog("开始异步准备播放器");
        if (player == null) {
            LogHelper.getInstance().writeLog("准备播放器失败，player is null");
            throw new DWLiveException(ErrorCode.PROCESS_FAIL, "player is null");
        }

        if ((playMode == PlayMode.VIDEO) && surface == null) {
            LogHelper.getInstance().writeLog("准备播放器失败，surfaceHolder is null");
            throw new DWLiveException(ErrorCode.INVALID_REQUEST, "surfaceHolder is null");
        }

        String currentPlayUrl;
        // Delay 0 passes useHttps into URL building. Any other delay passes false, as the inline
        // note on that branch describes.
        if(getRoomInfo().getDelayTime() == 0){
            //低延时sdk兼容
            currentPlayUrl = playInfo.getPlayUrl(getRoomInfo().getMultiQuality() == MULTI_QUALITY_ONE, useHttps, playSourceIndex, quality);
        }else{
            //使用wss流
            currentPlayUrl = playInfo.getPlayUrl(getRoomInfo().getMultiQuality() == MULTI_QUALITY_ONE, false, playSourceIndex, quality);
        }
        // A null URL returns quietly without calling onLiveStatus, so the listener hears nothing
        // about this attempt.
        if (currentPlayUrl == null) {
            LogHelper.getInstance().writeLog("播放地址为空，播放失败，currentPlayUrl is null");
            return;
        }
        // 回放参数
        Map<String, String> playbackParams = new LinkedHashMap<>();
        // With an offset of 120, a single pair wsStreamTimeREL=120 is added after a '?' on the
        // play URL.
        if(wsStreamTimeREL>0){
            playbackParams.put("wsStreamTimeREL",""+wsStreamTimeREL);
            if(this.listener != null){
                this.listener.isPlayedBack(true);
            }
        }else{
            if(this.listener != null){
                this.listener.isPlayedBack(false);
            }
        }

        if(playbackParams.size()>0){
            currentPlayUrl += "?" + HttpUtil.createQueryString(playbackParams);
        }
        try {
            // reset() returns the player to its idle state so a new data source and options can be
            // set for this start.
            player.reset();

            // Statistics values come from the login map, the play response and viewer. viewer is
            // dereferenced here, so login must have succeeded.
            if (player instanceof DWLivePlayer) {
                Map<String, String> params = new HashMap<>();
                params.put("userid", viewerParams.get("userid"));
                params.put("roomid", viewerParams.get("roomid"));
                params.put("liveid", playInfo.getLiveId());
                params.put("viewerid", viewer.getId());
                params.put("upid", upId);

                ((DWLivePlayer)player).initStatisticsParams(params);
            }

            // 是否启用硬件解码
            if (mediaCodecEnabled) {
                // Hardware decoding options are set only when enabled through setMediaCodec;
                // without them the player uses its default decoder.
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            }
            // The overlay format and soundtouch are set on every start, in both modes.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                    IjkMediaPlayer.SDL_FCC_RV32);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);

            // Delay 0 sets the low-latency buffering options: no max buffer, no A/V start sync,
            // start when prepared, the nobuffer format flag, infinite buffer and no packet
            // buffering.
            if (getRoomInfo().getDelayTime() == 0) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            } else {
                // 最大缓冲时长-ms
                int maxCachedDuration = getRoomInfo().getDelayTime() * 1000;
                // The cache cap is the room delay in ms, floored at 3000. Delay 2 s gives 2000,
                // raised to 3000; delay 5 s gives 5000.
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration",
                        maxCachedDuration > 3000 ? maxCachedDuration : 3000);
            }
            player.setVolume(1.0f, 1.0f);
            // The surface is set in SOUND mode too, where it may be null because only VIDEO mode
            // requires one.
            player.setSurface(surface);
            // SOUND mode sets an analyze duration and plays playInfo's audio URL for the same
            // source index. It ignores the video URL and its playback offset.
            if (playMode == PlayMode.SOUND) {
                // 音频模式下设置分析时长
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 20000);
                player.setDataSource(playInfo.getAudioPlayUrl(playSourceIndex));
            } else {
                player.setDataSource(HttpUtil.getPlayerRtmpUrl(currentPlayUrl));
            }

            // prepareAsync returns at once, so PLAYING is recorded before the stream is actually
            // ready.
            player.prepareAsync();

            playStatus = PlayStatus.PLAYING;
            LogHelper.getInstance().writeLog("直播播放器准备完成");

        } catch (IllegalStateException | IOException e) {
            // 停止直播之后调用播放状态会报错
            Log.e("DWLive", "catch IllegalStateException crash, when try to play");
        }
        // The listener is told the status even after a caught exception. In that case playStatus
        // keeps whatever value it had before.
        if (listener != null) {
            listener.onLiveStatus(playStatus);
        }
    }

    /**
     * 广播问题
     */
    private void dispatchQuestion(Question questionHistory) {
        if (listener != null) {
            listener.onQuestion(questionHistory);
        }
    }

    /**
     * 广播问题回复
     */
    private void dispatchAnswer(Answer answerHistory) {
        if (listener != null) {
            listener.onAnswer(answerHistory);
        }
    }

    /**
     * 向房间发送信息，表明自身存在
     */
    private void startRoomUserCountTimer() {
        // Each call cancels the pair held in these fields, then makes a new Timer and task.
        stopRoomUserCountTimer();
        // A new Timer is created each time, because a cancelled java.util.Timer cannot schedule
        // tasks again.
        roomUserCountTimer = new Timer();
        roomUserCountTask = new TimerTask() {
            @Override
            public void run() {
                // roomHandler and socket are read at each tick, so after a socket rebuild the
                // heartbeat uses the new handler and socket.
                if (roomHandler != null)
                    roomHandler.sendRoomUserCount(socket);
            }
        };
        // The first send is immediate, then one follows every 15000 ms.
        roomUserCountTimer.schedule(roomUserCountTask, 0, 15 * 1000);
    }

    /**
     * 停止向房间发送信息，表明自身存在
     */
    private void stopRoomUserCountTimer() {
        // Cancelling already-cancelled objects has no further effect. The fields keep the
        // cancelled objects until the next start replaces them.
        if (roomUserCountTask != null) {
            roomUserCountTask.cancel();
        }
        if (roomUserCountTimer != null) {
            roomUserCountTimer.cancel();
        }
    }

    /**
     * 直播状态回调
     */
    public enum PlayStatus {
        PLAYING, // 正在播放
        PREPARING, // 正在准备播放
    }

    /**
     * 播放模式：视频流（包含音频）和音频流（纯音频）
     */
    public enum PlayMode {
        VIDEO, // 视频模式
        SOUND // 音频模式
    }

    /**
     * changePageTo refuses in NORMAL_MODE, where history pages are replayed into the WebView.
     * FREE_MODE allows local page turns and skips that replay.
     */
    public enum DocModeType {
        NORMAL_MODE, // 普通模式
        FREE_MODE, // 自由模式
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    // getter
    public Viewer getViewer() {
        return viewer;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * Called when a publish event arrives. It creates liveInfo if login supplied none, then stamps
     * it with the current local time and a duration of 0.
     */
    private void setLiveStartTimeNow(){
        if(liveInfo == null){
            liveInfo = new LiveInfo();
        }
        Date currentTime = new Date(System.currentTimeMillis());

        // The pattern gives 24-hour local time with seconds, in the device's default locale and
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = simpleDateFormat.format(currentTime);

        liveInfo.setLiveStartTime(dateString);
        liveInfo.setLiveDuration(0);
    }

    public LiveInfo getLiveInfo() {
        return liveInfo;
    }

    public HashMap<String, RoomDocInfo> getRoomDocInfos() {
        return roomDocInfos;
    }

    /**
     * 用于判定是否以宽度适应文档
     */
    public boolean isDocFitWidth(){
        // Before login there is no room info, so documents are not fitted to width. Afterwards
        // display mode 2 means fit width.
        if(roomInfo == null){
            return false;
        }
        return roomInfo.getDocumentDisplayMode() == 2;
    }

    /**
     * 获取模板信息
     * */
    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    /**
     * 获取发布信息
     * */
    public PublishInfo getPublishInfo() {
        return publishInfo;
    }

    /**
     * 获取公告信息
     * */
    public String getAnnouncement() {
        return announcement;
    }

    /**
     * Package-private. parsePlayUrlResponse compares each new live id with it and replaces it when
     * a different non-empty id arrives.
     */
    String liveId = "";

    /**
     * 获取已经直播的时间
     */
    public void getLivePlayedTime(){
        // The result arrives only through the listener, on a worker thread. Any exception,
        // including one from parsing a null or malformed response, goes to
        // onLivePlayedTimeException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = DWHttpRequest.retrieve("https://zeus.livecloud.example/api/live/time?roomid=" + roomId, 5000);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("result");
                    if(status == null){
                        throw new DWLiveException(ErrorCode.NETWORK_ERROR, "获取回放时间失败");
                    }
                    if(!"OK".equals(status)){
                        throw new JSONException("result:fail");
                    }
                    int time = jsonObject.getInt("time");
                    // The server time is pulled back 6 s, and values under 6 map to −1. Time 4
                    // gives −1, time 6 gives 0, time 20 gives 14.
                    time = time<6?-1:time-6;
                    if(listener != null){
                        listener.onLivePlayedTime(time);
                    }
                } catch (Exception e) {
                    if(listener != null){
                        listener.onLivePlayedTimeException(e);
                    }
                }
            }
        }).start();
    }

    /**
     * 开始回放
     * @param selectedTime 从节目开始算起，到用户选择的时间点，单位s
     * @throws DWLiveException
     */
    public void startPlayedBackPlay(int selectedTime) throws DWLiveException {
        // dvr is multiplied by 3600 to get a cap in seconds. With dvr 2 the cap is 7200:
        // selectedTime 9000 plays from 7200 and 3000 plays from 3000. A dvr of 0 or less does
        // nothing.
        int dvr = roomInfo.getDvr();
        if(dvr>0){
            int playedTime = dvr*3600;
            if(selectedTime>playedTime){
                startPlay(playedTime);
            }else{
                startPlay(selectedTime);
            }
        }
    }

    /**
     * 连麦相关参数设置
     * */
    public void setRtcClientParameters(RtcClient.RtcClientListener rtcClientListener,
                                       SurfaceViewRenderer dwLiveLocalRenderer, SurfaceViewRenderer dwLiveRemoteRenderer) {
        // The renderers are read only when createSocket builds a new RtcClient, so they must be
        // set before start() to reach the current socket's client. The listener is also used for
        // speak errors here.
        this.rtcClientListener = rtcClientListener;
        this.localRenderer = dwLiveLocalRenderer;
        this.remoteRenderer = dwLiveRemoteRenderer;
    }

    ///////////////////////// 以下是排麦连麦 /////////////////////////

    // 申请上麦
    public void startRtcConnect() {
        // Does nothing until a socket has been created, because rtcClient is built only in
        // createSocket.
        if (rtcClient != null) {
            LogHelper.getInstance().writeLog("申请视频连麦");
            startRtcConnect(RtcClient.RtcConnectType.AUDIOVIDEO);
        }
    }

    // 申请语音连麦
    public void startVoiceRTCConnect() {
        if (rtcClient != null) {
            LogHelper.getInstance().writeLog("申请音频连麦");
            startRtcConnect(RtcClient.RtcConnectType.AUDIO);
        }
    }

    private void startRtcConnect(RtcClient.RtcConnectType rtcConnectType) {
        // rtcClient exists only once createSocket obtained a socket, so the public wrappers'
        // rtcClient check also covers socket here. When not connected, the error goes to
        // rtcClientListener and nothing is sent.
        if (!socket.connected()) {
            rtcClientListener.onSpeakError(new DWLiveException(ErrorCode.NETWORK_ERROR, "socket未连接"));
            return;
        }

        rtcClient.startRtcConnect(rtcConnectType);
    }

    /**
     * 主动断开连麦
     */
    public void disConnectSpeak() {
        Log.e("DWLive", "断开连麦，disConnectSpeak");
        LogHelper.getInstance().writeLog("断开连麦，disConnectSpeak");
        if (rtcClient != null) {
            rtcClient.disConnectSpeak();
        }
    }

    /**
     * 取消申请
     */
    public void disConnectApplySpeak() {
        // Without a viewer nothing is sent. Otherwise a cancel for an audio-video request,
        // carrying this viewer's id and name, is emitted as a JSON string if a socket exists.
        if (viewer == null) {
            Log.e("DWLive", "no viewer info..");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("viewerId", viewer.getId());
            params.put("viewerName", viewer.getName());
            params.put("type", "audiovideo");
            if (socket != null) {
                socket.emit("cancel_request_speak", new Object[]{params.toString()});
            }
        } catch (JSONException e) {
            rtcClientListener.onSpeakError(e);
        }
    }

    /**
     * 释放摄像头权限
     */
    public void closeCamera() {
        // Only disposes rtcClient. Unlike stop(), it leaves the socket, heartbeat and player
        // running.
        if (rtcClient != null) {
            rtcClient.dispose();
        }
    }

    /**
     * 重新加载视频
     */
    public void restartVideo(Surface surface) throws DWLiveException {
        // Runs startPlay on the calling thread with offset 0. It picks up the new surface along
        // with the current playMode, source index and quality.
        LogHelper.getInstance().writeLog("调用restartVideo方法，重新加载视频");
        this.surface = surface;
        startPlay(0);
    }

    /**
     * 移除localRenderer
     */
    public void removeLocalRender() {
        if (rtcClient != null) {
            rtcClient.removeLocalRender();
        }
    }

    /**
     * 转发禁播通知
     * */
    public void notifyBanStream(String username) {
        if (listener != null) {
            listener.onBanStream(username);
        }
    }

    ////////////////////////// 以下是DWLive提供的可供用户端（Android）调用APIs //////////////////////////

    /**
     * 修改用户昵称
     * @param nickname 最新的昵称
     * */
    public void changeNickName(String nickname) {
        // Empty names and a missing socket are ignored. The local viewer name is updated by
        // changeNicknameListener, not here.
        if(socket != null && !TextUtils.isEmpty(nickname)) {
            socket.emit("change_nickname", new Object[]{nickname});
        }
    }

    /**
     * 发布一个问答提问消息
     * @param content 文本内容
     * */
    public void sendQuestionMsg(String content) throws JSONException {
        // Before a socket exists the handlers are null, so this and the other send methods do
        // nothing.
        if (qaHandler != null) {
            qaHandler.sendQuestionMsg(listener, socket, templateInfo, viewer, content);
        }
    }

    /**
     * 发布一个公有聊天内容
     * @param message 文本内容
     * */
    public void sendPublicChatMsg(String message) {
        if (chatHandler != null) {
            chatHandler.sendPublicChatMsg(listener, socket, templateInfo, message);
        }
    }

    /**
     * 发布一个点对点聊天内容
     * @param toId 接受方Id
     * @param message 文本内容
     * */
    public void sendPrivateChatMsg(String toId, String message) {
        if (chatHandler != null) {
            chatHandler.sendPrivateChatMsg(listener, socket, templateInfo, viewer, toId, message);
        }
    }

    /**
     * 发布一个签到（点名）消息
     * */
    public void sendRollCall() {
        if (socketEventHandler != null) {
            // Uses viewer's id and name. viewer is set by login, which comes before any socket and
            // handler.
            socketEventHandler.sendRollCall(socket, viewer.getId(), viewer.getName());
        }
    }

    /**
     * 发送一个单项投票结果
     * @param index 投票结果值
     * */
    public void sendVoteResult(int index) {
        if (socketEventHandler != null) {
            socketEventHandler.sendVoteResult(socket, index);
        }
    }

    /**
     * 发送一个多项投票结果
     * @param indexs 投票结果值（多个）
     * */
    public void sendVoteResult(ArrayList<Integer> indexs) {
        if (socketEventHandler != null) {
            socketEventHandler.sendVoteResult(socket, indexs);
        }
    }

    /**
     * 提交当前问卷答案
     * @param questionnaireListener 问卷回调事件监听
     * @param questionId 问题Id
     * @param answer 回答答案
     * */
    public void sendQuestionnaireAnswer(SocketQuestionnaireHandler.QuestionnaireListener questionnaireListener,
                                        String questionId, String answer) {
        // Passes the room, viewer and userId from login along with the caller's own listener,
        // which receives the submission result instead of the main listener.
        if (questionnaireHandler != null) {
            questionnaireHandler.submitQuestionnaire(questionnaireListener, viewer, roomInfo,
                    useHttps, userId,  questionId, answer);
        }
    }

    /**
     * 获取当前问卷
     * */
    public void fetchQuestionnaire() {
        // Requires a context, which onDestroy clears, and an available network; otherwise it only
        // logs.
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            if (questionnaireHandler != null) {
                questionnaireHandler.fetchQuestionnaire(this.listener, useHttps, viewer);
            }
        } else {
            Log.e("DWLive","No NetWork, Can't fetch questionnaire");
        }
    }

    /**
     * 随堂测提供获取当前试卷接口
     * */
    public void getRealTimePractice() {
        // Also needs a socket, unlike the submit and statistics calls below, because the request
        // is passed the socket.
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            if (practiceHandler != null && socket != null) {
                practiceHandler.getRealTimePractice(listener, socket, viewer);
            }
        }
    }

    /**
     * 提交随堂测试卷回答结果
     * @param practiceId 试卷Id
     * @param answers 回答结果列表
     * */
    public void sendPracticeAnswer(String practiceId, ArrayList<String> answers) {
        // Without a context or network this returns silently and no callback fires.
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            if (practiceHandler != null) {
                practiceHandler.submitPractice(viewer, listener, practiceId, answers);
            }
        }
    }

    /**
     * 获取当前试卷的统计结果
     * @param practiceId 试卷id
     * */
    public void getPracticeStatis(String practiceId) {
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            if (practiceHandler != null) {
                practiceHandler.getPracticeStatis(viewer, listener, practiceId);
            }
        }
    }

    //////////////////////////////// 以下是与socket.io事件相关的Listener回调接口集合 ////////////////////////////////
    /**
     * 连接建立事件
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().writeLog("EVENT_CONNECT，socket连接建立成功");
        }
    };

    /**
     * 重连失败，切换推流地址后重新建立连接
     */
    private Emitter.Listener reconnectFailedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().writeLog("pusher 重连失败，查询是否存在备用地址，并尝试重新建立连接");
            // With a backup, primary becomes backup and backup becomes primary, so repeated
            // failures alternate. Without a backup it resets to primary, and an address matching
            // neither is left unchanged.
            if (backupPusherUrl == null || backupPusherUrl.isEmpty()) {
                currentPusherUrl = primaryPusherUrl;
            } else {
                if (currentPusherUrl.equals(backupPusherUrl)) {
                    currentPusherUrl = primaryPusherUrl;
                } else if (currentPusherUrl.equals(primaryPusherUrl)) {
                    currentPusherUrl = backupPusherUrl;
                }
            }

            LogHelper.getInstance().writeLog("EVENT_RECONNECT_FAILED，再次执行初始化socket事件" + currentPusherUrl);
            // initSocket runs createSocket on a new thread, which disconnects this socket and
            // builds a new one with fresh handlers and a restarted heartbeat.
            initSocket();
        }
    };

    /**
     * 建立连接事件
     */
    private Emitter.Listener connectingListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().writeLog("EVENT_CONNECTING");
        }
    };

    /**
     * 连接错误事件
     */
    private Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().writeLog("EVENT_CONNECT_ERROR");
        }
    };

    /**
     * 连接断开事件
     */
    private Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().writeLog("EVENT_DISCONNECT");
        }
    };

    /**
     * 连接再次建立事件
     */
    private Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().writeLog("EVENT_RECONNECT");
        }
    };

    /**
     * 绘制事件
     */
    private Emitter.Listener drawListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // 模板未开启文档时，不处理绘制
            if ("0".equals(templateInfo.getPdfView())) {
                return;
            }

            // The payload is parsed only to check that it is a JSON object or array; its text form
            // is what goes into the script. A null argument becomes "null", which is neither, so
            // it is dropped.
            final String drawData;
            try {
                Object drawValue = new JSONTokener(String.valueOf(args[0])).nextValue();
                if (!(drawValue instanceof JSONObject) && !(drawValue instanceof JSONArray)) {
                    return;
                }
                drawData = drawValue.toString();
            } catch (JSONException e) {
                Log.e("DWLive", e + "");
                return;
            }

            // A worker sleeps before drawing, so strokes appear 1300 ms later when the room delay
            // is 0 and 3000 ms later otherwise.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 手动添加延迟
                        Thread.sleep(getRoomInfo().getDelayTime() == 0 ? delayShortMs : delayLongMs);
                    } catch (InterruptedException e) {
                        Log.e("DWLive", e + "");
                    }

                    // Checked after the sleep, because the WebView may be gone or never set by the
                    // time the delay ends.
                    if (docWebView != null) {
                        docWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                docWebView.loadUrl("javascript:window.cacheAndDraw(" + drawData + ")");
                            }
                        });
                    }
                }
            }).start();
        }
    };

    /**
     * Both are final constant fields, so drawListener can read them even though they are declared
     * after it.
     */
    private final int delayLongMs = 3000;
    private final int delayShortMs = 1300;

    /**
     * 授权成功事件
     */
    private Emitter.Listener authorizedListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Both fetches block on HTTP, so they run off the socket's event thread. They are
            // skipped while RtcClient.isSpeaking is set, so a re-authorization during a call does
            // not refetch history.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 连麦中不重新获取信息
                    if (rtcClient != null && RtcClient.isSpeaking) {
                        return;
                    }
                    // 授权成功后，获取历史文档信息
                    try {
                        LogHelper.getInstance().writeLog("socket onAuthorized 授权成功，准备获取历史直播信息");
                        // History comes before documents and onInitFinished. A history failure
                        // throws past both, so onInitFinished is not called in that case.
                        fetchHistoryInfo();
                        // 获取房间所有文档信息
                        fetchRoomDocs();
                        if (listener != null) {
                            // A multi-quality room reports playInfo's multi-quality value,
                            // otherwise its plain quality, along with the host count.
                            if (getRoomInfo().getMultiQuality() == 1) {
                                listener.onInitFinished(playInfo.getHost(useHttps).size(),
                                        playInfo.getMultiQuality());
                            } else {
                                listener.onInitFinished(playInfo.getHost(useHttps).size(),
                                        playInfo.getQuality());
                            }
                        }
                    } catch (JSONException e) {
                        LogHelper.getInstance().writeLog("获取历史直播信息失败，JSONException：" + e.getLocalizedMessage());
                        if (listener != null) {
                            listener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL, e.getMessage()));
                        }
                    } catch (DWLiveException e) {
                        LogHelper.getInstance().writeLog("获取历史直播信息失败，DWLiveException：" + e.getLocalizedMessage());
                        if (listener != null) {
                            listener.onException(e);
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * 直播状态事件
     */
    private Emitter.Listener publishStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Stamps a local start time, waits 1000 ms, then requests the play URL again, which
            // restarts playback through handlePlayStatus when status is 0. Each failure path calls
            // stop() before reporting.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setLiveStartTimeNow();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("DWLive", e.getMessage());
                    }
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // 重新获取播放地址
                        requestPlayUrl(getRoomInfo().getDelayTime() == 0);
                    } catch (JSONException e) {
                        // stop() disconnects the socket and stops the player, so after a failed
                        // restart the session must be started again.
                        stop();
                        LogHelper.getInstance().writeLog("Catch JSONException, Call DWLive.stop");
                        if (listener != null) {
                            listener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL,
                                    e.getMessage()));
                        }
                    } catch (IOException io) {
                        stop();
                        LogHelper.getInstance().writeLog("Catch IOException, Call DWLive.stop");
                        if (listener != null) {
                            listener.onException(new DWLiveException(ErrorCode.INVALID_REQUEST,
                                    io.getMessage()));
                        }
                    } catch (DWLiveException e) {
                        stop();
                        LogHelper.getInstance().writeLog("Catch DWLiveException, Call DWLive.stop");
                        if (listener != null) {
                            listener.onException(e);
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * 结束直播事件
     */
    private Emitter.Listener endStreamListener = new Emitter.Listener() {
        @Override
        public void call(Object... params) {
            // The payload is cast to String. The work then moves to a thread so the 500 ms pause
            // does not block the socket's event thread.
            final String data = (String) params[0];
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (rtcClient != null) {
                        rtcClient.dispose();
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.e("DWLive", e.getMessage());
                    }

                    playStatus = PlayStatus.PREPARING;
                    // endNormal starts as true, so a payload without value.endNormal is reported
                    // as a normal end.
                    boolean endNormal = true;
                    try {
                        endNormal = new JSONObject(data).getJSONObject("value").getBoolean("endNormal");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onStreamEnd(endNormal);
                    }
                }
            }).start();

        }
    };

    /**
     * 公告
     */
    private Emitter.Listener announcementListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The stored announcement changes only when a listener exists. Action release stores
            // the text and reports clear=false; any other action clears it and reports clear=true.
            if (listener != null) {
                try {
                    JSONObject announcementObject = new JSONObject(args[0].toString());
                    boolean clear =true;
                    if (!"release".equals(announcementObject.getString("action"))) {
                        clear = true;
                        announcement = null;
                    } else {
                        clear = false;
                        announcement = announcementObject.getString("announcement");
                    }

                    listener.onAnnouncement(clear, announcement);
                } catch (JSONException e) {
                    listener.onException(new DWLiveException(ErrorCode.PROCESS_FAIL, e.getLocalizedMessage()));
                }
            }
        }
    };

    /**
     * 更新viewer的昵称
     * */
    private Emitter.Listener changeNicknameListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // An empty name is ignored. viewer must already exist, which holds once login has
            // succeeded.
            String value = args[0].toString();
            if (!TextUtils.isEmpty(value)) {
                viewer.setName(value);
            }
        }
    };
}
