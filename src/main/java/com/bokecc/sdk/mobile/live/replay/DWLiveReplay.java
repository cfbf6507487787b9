/*
 * Runs one replay session as a process-wide singleton: the caller sets a listener, context, player
 * and document view, stores login parameters, logs in, then starts playback on a surface. Login
 * runs on a worker thread and keeps the session id, template, room, viewer and encrypted ids that
 * later requests reuse. start() on another thread connects the socket, fetches and checks the play
 * address, prepares the player (directly or through a local DRM proxy), then loads chat, Q&A and
 * drawing data and starts a one-second timer that keeps document pages and strokes in step with
 * the player position. The stopped flag lets stop() halt a start thread between steps, and
 * onDestroy() releases the player, views and DRM server.
 */
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.live.DWHttpRequest;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.data.ReplayChatQAHandler;
import com.bokecc.sdk.mobile.live.replay.data.ReplayDrawHandler;
import com.bokecc.sdk.mobile.live.replay.data.ReplayMainInfoHandler;
import com.bokecc.sdk.mobile.live.replay.drm.DESUtil;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLiveInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageChange;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.socket.SocketIOHelper;
import com.bokecc.sdk.mobile.live.socket.SocketIOPool;
import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.sdk.mobile.live.util.LogUtil;
import com.bokecc.sdk.mobile.live.util.VersionReportHelper;
import com.bokecc.sdk.mobile.live.widget.DocImageView;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.widget.DocWebView;
import com.bokecc.sdk.mobile.live.widget.DocWebViewClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 回放核心类<br>
 */

@SuppressWarnings("deprecation")
public class DWLiveReplay {
	/**
	 * Login identifiers, filled by setLoginParams and reused as query values by the main-info,
	 * play-address and chat/draw requests.
	 */
	private String userId;
	private String roomId;
	private String playUrl;
	/**
	 * loginUrl and playUrlApi are built from host when the instance is created, so a later change
	 * to host would not reach them.
	 */
	private String host = "https://view.live-sdk.example";
	/**
	 * Initial socket address only; handleLoginResult replaces it with one built from the login
	 * response, so initSocketIO is meant to run after a successful login.
	 */
	private String pusherUrl = AppCore.resolveUrl("https://socket.live-sdk.example/replay");
	private String loginUrl = host + "/api/callback/login";
	private String playUrlApi = host + "/api/vod/v2/play/mobilesdk";
	/**
	 * 解密服务器
	 */
	private DRMServer drmServer;
	/**
	 * 播放器，外部通过 setReplayParams 方法传入
	 */
	private IjkMediaPlayer player;
	/**
	 * 画面载体，由 start 方法传入
	 */
	private Surface surface;
	/**
	 * 模板详情对象
	 */
	private TemplateInfo templateInfo;
	/**
	 * 加密版本，默认：ture
	 */
	private boolean encryptEnabled = true;
	/**
	 * 连接超时，默认：10秒
	 */
	private int timeout = 10000;
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * Only checked for null in stop(); the disconnect itself goes through SocketIOPool.
	 */
	private Socket socketClient;
	private DocView docView;
	private DocImageView docImageView;
	private DocWebView docWebView;
	/**
	 * Null until a login succeeds; start() returns without doing anything while it is null.
	 */
	private String sessionId;
	private String securePlayUrl;
	/**
	 * One Timer for the whole singleton; startDocTimer and stop() cancel only the scheduled task,
	 * not this timer.
	 */
	private Timer timer = new Timer();
	private TimerTask docTimerTask;
	private String videoId;
	private String encryptRecordId;
	/**
	 * Query values for the login request, rebuilt on every setLoginParams call; preparePlayer also
	 * reads userid and roomid from it for player statistics.
	 */
	private Map<String, String> loginParams = new HashMap<String, String>();
	private Viewer viewer;
	private RoomInfo roomInfo;
	private ReplayLiveInfo replayLiveInfo;
	private String liveId;
	private String recordId;
	/**
	 * A non-empty token routes playback through the local DRM proxy; parsePlayUrlResult clears it
	 * when the response has no pcmtoken.
	 */
	private String pcmToken;
	//是否需要加载白板、问答和聊天等数据
	private boolean docEnabled = true;
	/**
	 * Replaced by every requestMainInfoAsync call on its worker thread, so each reader checks it
	 * for null.
	 */
	private ReplayMainInfoHandler mainInfoHandler;
	private ReplayChatQAHandler chatQaHandler;
	/**
	 * Taken from the login response (1 when absent) and passed with the video duration to the draw
	 * handler.
	 */
	private int drawRequestTime;
	private DWLiveReplayListener listener;
	private DWLiveReplayLoginListener loginListener;
	private ReplayDrawHandler drawHandler;
	/**
	 * Last playback second shown by the doc timer; a later smaller value means the user seeked
	 * backwards.
	 */
	private long previousPosition = 0;
	private boolean stopped = false;
	
	/**
	 * Created eagerly, so every caller shares the same session state.
	 */
	private static DWLiveReplay instance = new DWLiveReplay();

	private DWLiveReplay () {

	}

	public static DWLiveReplay getInstance() {
		return instance;
	}

	/**
	 * 设置回放参数
	 *
	 * @param listener
	 *            监听器，回调方法，回放的回调方法都使用该listener接收
	 * @param context
	 *            上下文对象，通过 service 获取时，需要 service 的 context 对象
	 * @param player
	 *            播放器对象
	 * @param docView
	 *            文档容器对象
	 */
	public void setReplayParams(DWLiveReplayListener listener, Context context,
			IjkMediaPlayer player, DocView docView) {
		// The context must not be null; storing the application context keeps this singleton from
		// holding a short-lived Activity.
		setReplayParams(listener, context);

		// The doc view is set before the player, and setReplayDocView may already start the
		// main-info request.
		if (docView != null)
			setReplayDocView(docView);

		if (player != null)
			setReplayPlayer(player);
	}

	/**
	 * 设置回放参数
	 *
	 * @param listener
	 *            监听器，回调方法，回放的回调方法都使用该listener接收
	 * @param context
	 *            上下文对象，通过 service 获取时，需要 service 的 context 对象
	 */
	public void setReplayParams(DWLiveReplayListener listener, Context context) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * 设置回放播放器，在未设置视频播放器的情况下，只有设置回放参数时才可调用
	 *
	 * @param player
	 */
	public void setReplayPlayer(IjkMediaPlayer player) {
		this.player = player;

		// A DWReplayPlayer is marked as first play each time it is set.
		if (this.player instanceof DWReplayPlayer) {
			((DWReplayPlayer) player).setFirstPlay(true);
		}
	}

	/**
	 * 设置回放 DocView，为回放设置DocView容器
	 *
	 * @param docView
	 */
	public void setReplayDocView(DocView docView) {
		this.docView = docView;
		// 初始化白板
		if (templateInfo != null && "1".equals(templateInfo.getPdfView()) && docView != null) {
			docImageView = docView.getImageView();
			docWebView = docView.getWebView();
			docImageView.setFastDoc(true);
			// Marks the document data as loaded here, so start() does not load the home page or
			// main info again.
			docEnabled = true;

			// Safe to use roomInfo inside this method only because templateInfo being non-null
			// means handleLoginResult has run.
			initWebViewHomePage();

			// When the whiteboard page finishes loading, the handler is told so it can render
			// document data; the handler may not exist yet, hence the null check.
			docWebView.getDocWebViewClient().setHomePageLoadListener(new DocWebViewClient.HomePageLoadListener() {
				@Override
				public void onHomePageLoaded() {
					if (mainInfoHandler != null) {
						mainInfoHandler.notifyHomePageLoaded();
					}
				}

				@Override
				public void onHomePageError() {

				}
			});
		}

		// docEnabled starts true, so the first call requests main info even if the whiteboard
		// branch above was skipped.
		if (docEnabled) {
			requestMainInfoAsync(true);
		}
	}

	/**
	 * Each call creates a new handler on a worker thread and replaces the field; recordid is sent
	 * only when non-empty, and JSON errors are printed, not reported to the listener.
	 */
	private void requestMainInfoAsync(final boolean firstLoad) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainInfoHandler = new ReplayMainInfoHandler();
				mainInfoHandler.setFirstLoadDocView(firstLoad);

				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("roomid", roomId);
				params.put("liveid", liveId);
				if (!TextUtils.isEmpty(recordId)) {
					params.put("recordid", recordId);
				}

				try {
					mainInfoHandler.setReplayParams(encryptEnabled, params);

					// The doc view is handed over only when the template enables the PDF view.
					if (templateInfo != null && "1".equals(templateInfo.getPdfView()) && docView != null) {
						mainInfoHandler.setDocView(docView);
					}

					mainInfoHandler.requestMainInfo(context, listener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initWebViewHomePage() {
		if (docWebView != null) {

			// Posted so loadUrl runs on the view's UI thread; the t timestamp makes every load
			// address distinct, and the display mode comes from the logged-in room.
			docWebView.post(new Runnable() {
				@Override
				public void run() {
					LogHelper.getInstance().writeLog("run initWebViewHomePage method");
					docWebView.loadUrl("https://image.live-sdk.example/dpforandroid/dp.html" + "?displayMode=" + roomInfo.getDocumentDisplayMode() + "&t=" + System.currentTimeMillis());
				}
			});
		} else {
			LogHelper.getInstance().writeLog("Run initWebViewHomePage, but WebView is null");
		}
	}

	/**
	 * 设置回放视频登录参数
	 *
	 * @param loginInfo
	 *            回放视频登录参数
	 */
	public void setLoginParams(DWLiveReplayLoginListener loginListener, ReplayLoginInfo loginInfo) {

		// Cleared first so keys from an earlier login, such as groupid, are not sent with the new
		// one.
		if (loginParams != null) {
			loginParams.clear();
		}

		if (loginInfo == null) {
			Log.e("DWLiveReplay", "login info is null...");
			return;
		}

		// These checks only log; the values are still stored and sent to the server.
		if (TextUtils.isEmpty(loginInfo.getRoomId()) || TextUtils.isEmpty(loginInfo.getUserId())) {
			Log.e("DWLiveReplay", "roomid or userid is empty...");
		}

		if (TextUtils.isEmpty(loginInfo.getLiveId()) && TextUtils.isEmpty(loginInfo.getRecordId())) {
			Log.e("DWLiveReplay", "liveId and recordid is empty...");
		}

		this.loginListener = loginListener;
		this.userId = loginInfo.getUserId();
		this.roomId = loginInfo.getRoomId();
		this.liveId = loginInfo.getLiveId();
		this.recordId = loginInfo.getRecordId();

		if (loginParams == null)
			loginParams = new HashMap<String, String>();
		// All six keys are put even when their values are empty or null.
		loginParams.put("userid", userId);
		loginParams.put("roomid", roomId);
		loginParams.put("liveid", liveId);
		loginParams.put("recordid", recordId);
		loginParams.put("viewername", loginInfo.getViewerName());
		loginParams.put("viewertoken", loginInfo.getViewerToken());
		// Version fields are added to the same map, so they go out with the login query.
		VersionReportHelper.appendReplayVersionInfo(loginParams);

		// groupid is sent only when present.
		if (!TextUtils.isEmpty(loginInfo.getGroupId())) {
			loginParams.put("groupid", loginInfo.getGroupId());
		}
	}

	/**
	 * 回放登录，需要在回放视频环境建立完毕，和活动试听登录参数设置后调用
	 */
	public void startLogin() {
		// The request runs off the main thread, so onLogin and onException reach the login
		// listener on this worker thread; JSON parse errors become PROCESS_FAIL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogHelper.getInstance().writeLog("执行回放直播间登录操作");

					requestLogin();
				} catch (JSONException e) {
					LogHelper.getInstance().writeLog("登录回放直播间失败，JSONException 错误信息" + e.getLocalizedMessage());
					if (loginListener != null) {
						loginListener
								.onException(new DWLiveException(ErrorCode.PROCESS_FAIL, "参数错误"));
					}
				} catch (DWLiveException e) {
					LogHelper.getInstance().writeLog("登录回放直播间失败，DWLiveException 错误信息" + e.getLocalizedMessage());
					if (loginListener != null) {
						loginListener.onException(e);
					}
				}
			}
		}).start();
	}

	/**
	 * 开始回放
	 *
	 * 此方法需要在 ActiviTemplate onLogin 之后调用
	 *
	 * @param surface
	 *            画面载体
	 */
	public void start(Surface surface) {
		this.surface = surface;

		// After stop() has set docEnabled false, the home page is loaded here and main info is
		// requested later in the start thread with firstLoad false.
		if (!docEnabled) {
			initWebViewHomePage();
		}

		// Cleared before the thread starts so the checkpoints in requestPlayUrl, preparePlayer and
		// requestChatAndDraw let this run proceed.
		stopped = false;

		LogUtil.d("DWLiveReplay", "DWLiveReplay start()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (sessionId == null) {
						LogHelper.getInstance().writeLog("开始回放失败，sessionId == null");
						return;
					}

					LogHelper.getInstance().writeLog("执行开始回放相关的操作");
					// New handlers for each start; drawHandler must exist before requestPlayUrl,
					// because parsing the play address passes the video duration to it.
					chatQaHandler = new ReplayChatQAHandler();
					drawHandler = new ReplayDrawHandler();

					LogUtil.d("DWLiveReplay", "initSocketIO");
					// Order matters: socket first, then play address and player, then main info
					// when needed, then chat, Q&A and drawing, which ends with onInitFinished.
					initSocketIO(); // 1. 初始化SocketIO
					requestPlayUrl(); // 2. 拉取播放地址 并 准备播放器
					if (!docEnabled) {
						requestMainInfoAsync(false);
					}
					requestChatAndDraw(); // 3. 拉取聊天、问答和画笔信息
				} catch (JSONException e) {
					LogHelper.getInstance().writeLog("开始回放失败，JSONException：" + e.getLocalizedMessage());
					// Each failure type is mapped to a DWLiveException with PROCESS_FAIL or
					// NETWORK_ERROR and sent to the replay listener.
					notifyException(new DWLiveException(ErrorCode.PROCESS_FAIL, "返回信息失败"));
				}  catch (DWLiveException e) {
					LogHelper.getInstance().writeLog("开始回放失败，DWLiveException：" + e.getLocalizedMessage());
					notifyException(e);
				} catch (URISyntaxException e) {
					LogHelper.getInstance().writeLog("开始回放失败，URISyntaxException：" + e.getLocalizedMessage());
					notifyException(new DWLiveException(ErrorCode.NETWORK_ERROR, "连接服务器失败"));
				} catch (IOException e) {
					LogHelper.getInstance().writeLog("开始回放失败，IOException：" + e.getLocalizedMessage());
					notifyException(new DWLiveException(ErrorCode.NETWORK_ERROR, "网络异常"));
				}
			}
		}).start();
	}
	
	/**
	 * 停止播放
	 */
	public void stop() {
		// requestPlayUrl, preparePlayer and requestChatAndDraw check this flag, so a start()
		// thread still running stops at its next checkpoint.
		stopped = true;
		// With docEnabled false, the next start() loads the home page and main info itself.
		docEnabled = false;
		if (docTimerTask != null) {
			docTimerTask.cancel();
			LogUtil.d("DWLiveReplay", "timerTask cancel()");
		}

		if (socketClient != null) {
			SocketIOPool.disConnectSocket();
			LogUtil.d("DWLiveReplay", "SocketIOPool disConnectSocket()");
		}

		if (player != null) {
			// player.stop() can throw when the player is in an unsuitable state; the error is
			// logged and the rest of the cleanup still runs.
			try {
				player.stop();
				LogUtil.d("DWLiveReplay", "player stop()");
			} catch (Exception e) {
				LogUtil.e("DWLiveReplay", e.getMessage() + "");
			}
		}

		if (drmServer != null) {
			drmServer.disconnectCurrentStream();
			LogUtil.d("DWLiveReplay", "drmServer disconnectCurrentStream()");
		}

		// Cleared so a later preparePlayer cannot reuse the old address before a new one is
		// fetched.
		playUrl = null;
		securePlayUrl = null;
		if (mainInfoHandler != null) {
			mainInfoHandler.clearData();
			LogUtil.d("DWLiveReplay", "replayMainInfoHandler clearData()");
		}

		LogUtil.d("DWLiveReplay", "DWLiveReplay stop finished");
	}

	/**
	 * 在横竖屏切换时回调该方法
	 *
	 * @param newConfig
	 */
	public void docApplyNewConfig(Configuration newConfig) {
		// Rotation is forwarded only when the whiteboard is in use.
		if (docView != null && templateInfo != null && "1".equals(templateInfo.getPdfView())) {
			docView.onConfigurationChanged(newConfig);
		}

	}

	// 请求登录回放直播间
	private void requestLogin() throws DWLiveException, JSONException {
		String paramsString = HttpUtil.createQueryString(loginParams);
		String result = DWHttpRequest.retrieve(loginUrl + "?" + paramsString,
				timeout);
		LogHelper.getInstance().writeLog("请求登录回放直播间，result = " + result);
		handleLoginResult(result);
	}

	// 处理登录回放直播请求结果
	private void handleLoginResult(String result) throws DWLiveException,
			JSONException {
		// A null response is treated as a network failure.
		if (result == null) {
			LogHelper.getInstance().writeLog("登录回放直播间失败，result = null");
			throw new DWLiveException(ErrorCode.NETWORK_ERROR, "网络问题");
		}
		JSONObject jsonResult = new JSONObject(result);
		// Missing keys make the JSON getters throw, which startLogin reports as PROCESS_FAIL.
		boolean isSuccess = jsonResult.getBoolean("success");
		if (!isSuccess) {
			LogHelper.getInstance().writeLog("登录回放直播间失败，!isSuccess");
			throw new DWLiveException(ErrorCode.NETWORK_ERROR,
					jsonResult.getString("msg"));
		}
		JSONObject jsonData = jsonResult.getJSONObject("datas");
		JSONObject jsonNode = jsonData.getJSONObject("pusherNode");
		// Fields are assigned one by one, so a missing key further down leaves the earlier fields
		// already replaced by this response.
		sessionId = jsonData.getString("sessionId");
		templateInfo = new TemplateInfo(jsonData.getJSONObject("template"));
		videoId = jsonData.getJSONObject("live").getString("encryptRecordvideoId");
		encryptRecordId = jsonData.getString("encryptRecordId");
		roomInfo = new RoomInfo(jsonData.getJSONObject("room"));
		viewer = new Viewer(jsonData.getJSONObject("viewer"));
		replayLiveInfo = new ReplayLiveInfo(jsonData.getJSONObject("live"));

		if (jsonData.has("drawRequestTime")) {
			drawRequestTime = jsonData.getInt("drawRequestTime");
		} else {
			drawRequestTime = 1;
		}

		// The DRM server is started and onLogin fired only when a login listener is set, and
		// onLogin runs before pusherUrl and the fit-width mode below are updated.
		if (loginListener != null) {
			startDrmServer();
			loginListener.onLogin(templateInfo);
		}

		String encryptId = jsonData.getJSONObject("room").getString("encryptId");

		// Builds the socket address from the response's pusher node, the session id and the room's
		// encrypted id, using the "primary" node.
		pusherUrl = SocketIOHelper.getReplayPusherUrl(jsonNode, sessionId, encryptEnabled, "primary", encryptId);

		// Display mode 2 means the document fills the width, as isDocFitWidth returns.
		if (docWebView != null) {
			docWebView.setDocFitWidth(isDocFitWidth());
		}
	}

	// 初始化 socketIO
	private void initSocketIO() throws URISyntaxException {
		LogHelper.getInstance().writeLog("初始化SocketIO");
		// The socket comes from the shared pool; the three listeners only log connection changes.
		socketClient = SocketIOPool.getSocketIO(pusherUrl,
				new IO.Options());
		if (socketClient != null) {
			socketClient.on("connect", new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					Log.i("DWLiveReplay", "DWLiveReplay Socket Connected");
					LogHelper.getInstance().writeLog("DWLiveReplay Socket Connected");
				}
			});
			socketClient.on("disconnect", new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					Log.i("DWLiveReplay", "DWLiveReplay Socket disconnect");
					LogHelper.getInstance().writeLog("DWLiveReplay Socket disconnect");
				}
			});
			socketClient.on("reconnect", new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					Log.i("DWLiveReplay", "DWLiveReplay Socket reconnect");
					LogHelper.getInstance().writeLog("DWLiveReplay Socket reconnect");
				}
			});
			socketClient.connect();
		}
	}

	// 从服务器拉取回放视频地址
	private void requestPlayUrl() throws DWLiveException, JSONException, IOException {
		LogUtil.d("DWLiveReplay", "PlayUrlAndPrepare :isStop--->:" + stopped);
		if (stopped) {
			return;
		}

		// A random value from 0 to 9999 is sent as rnd, for example rnd=4821, so repeated requests
		// use distinct URLs.
		Random random = new Random();
		int rnd = random.nextInt(10000);

		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("videoid", videoId);
		params.put("recordid", encryptRecordId);
		params.put("rnd", rnd + "");
		String paramsString = HttpUtil.createQueryString(params);
		String result = DWHttpRequest
				.retrieve(playUrlApi + "?" + paramsString, timeout);
		// Parsing throws on any bad response, so the player is prepared only after a usable
		// address is stored.
		parsePlayUrlResult(result);

		preparePlayer();
	}

	private void preparePlayer() throws IOException {
		if (stopped) {
			return;
		}

		if (playUrl != null && player != null) {
			try {
				Log.d("DWLiveReplay", "preparePlayer(): player reset()");
				// reset() returns the player to idle so a new data source can be set on a reused
				// player.
				player.reset();

				// Statistics get the login user and room plus the encrypted record id.
				if (player instanceof DWReplayPlayer) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", loginParams.get("userid"));
					params.put("roomid", loginParams.get("roomid"));
					params.put("recordid", encryptRecordId);
					((DWReplayPlayer) player).initStatisticsParams(params);
				}

				// Player options are set after reset() and before the data source.
				player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
				player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
				player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
				player.setSurface(surface);
				// -----------play------------
				if (encryptEnabled && !TextUtils.isEmpty(securePlayUrl)) {
					if (TextUtils.isEmpty(pcmToken)) {
						player.setDataSource(securePlayUrl);
					} else {
						String localProxyUrl = "http://127.0.0.1:"
								+ getDrmPort() + "/?url=" + URLEncoder.encode(playUrl);
						DESUtil.token = pcmToken;
						drmServer.reset();
						player.setDataSource(localProxyUrl);
					}
				} else {
					if (TextUtils.isEmpty(pcmToken)) {
						player.setDataSource(playUrl);
					} else {
						String localProxyUrl = "http://127.0.0.1:"
								+ getDrmPort() + "/?url=" + URLEncoder.encode(playUrl);
						DESUtil.token = pcmToken;
						drmServer.reset();
						player.setDataSource(localProxyUrl);
					}
				}
				// Returns at once; preparation finishes in the background.
				player.prepareAsync();
			} catch (IllegalStateException e) {
				Log.e("DWLiveReplay",
						"catch IllegalStateException crash, when try to play");
			}

		}
	}

	// 处理回放视频请求结果
	private void parsePlayUrlResult(String result) throws DWLiveException,
			JSONException {
		if (result == null) {
			throw new DWLiveException(ErrorCode.NETWORK_ERROR, "网络问题");
		}
		JSONObject jsonData = new JSONObject(result);
		// isValid must be present; an empty value or "false" is treated as failure.
		String isValid = jsonData.getString("isValid");
		if (TextUtils.isEmpty(isValid)) {
			LogHelper.getInstance().writeLog("获取播放地址失败, TextUtils.isEmpty(isValid)");
			throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取播放地址失败");
		}
		if ("false".equals(isValid)) {
			LogHelper.getInstance().writeLog("获取播放地址失败, 原因：" + jsonData.optString("errorMsg"));
			throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取播放地址失败");
		}
		JSONArray videoJSONArray = jsonData.getJSONArray("video");
		if (videoJSONArray == null || videoJSONArray.length() == 0) {
			LogHelper.getInstance().writeLog("获取播放地址失败, videoJSONArray == null || videoJSONArray.length() == 0");
			throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取播放地址失败");
		}

		// Only the first video entry is used; optString gives an empty string for a missing key.
		playUrl = videoJSONArray.getJSONObject(0).optString("playurl");
		securePlayUrl = videoJSONArray.getJSONObject(0).optString(
				"secureplayurl");

		if (videoJSONArray.getJSONObject(0).has("pcmtoken")) {
			pcmToken = videoJSONArray.getJSONObject(0).optString("pcmtoken");
		} else {
			pcmToken = "";
		}

		// 根据视频时长设置画笔请求信息
		if (videoJSONArray.getJSONObject(0).has("duration")) {
			String duration = videoJSONArray.getJSONObject(0).optString("duration");
			if (drawHandler != null)
				drawHandler.setDrawSuggestInfo(Integer.valueOf(duration), drawRequestTime);
		}

		// Playable when playUrl is non-empty, or when encryption is on, a secure address exists
		// and no token is set; for example an empty playUrl, a secure address and token "abc" fail
		// here.
		boolean securePlayable = encryptEnabled && !TextUtils.isEmpty(securePlayUrl) && TextUtils.isEmpty(pcmToken);
		if (TextUtils.isEmpty(playUrl) && !securePlayable) {
			LogHelper.getInstance().writeLog("获取播放地址失败, playUrl is empty");
			throw new DWLiveException(ErrorCode.PROCESS_FAIL, "获取播放地址失败");
		}
	}

	// 启动解密服务器
	private void startDrmServer() {
		// Started lazily at most once; a start failure is only printed and the server object is
		// kept.
		if (drmServer == null) {
			drmServer = new DRMServer();
			try {
				drmServer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes sure the server exists before its port is read.
	 */
	private int getDrmPort() {
		startDrmServer();
		return drmServer.getPort();
	}

	// 请求聊天 问答 和画笔信息
	private void requestChatAndDraw() throws JSONException {
		if (stopped) {
			return;
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userid", this.userId);
		paramMap.put("roomid", this.roomId);
		paramMap.put("liveid", this.liveId);
		if (!TextUtils.isEmpty(recordId)) {
			paramMap.put("recordid", recordId);
		}

		// Chat and Q&A are requested only when the template enables one of them; drawing data is
		// always requested.
		if ("1".equals(templateInfo.getChatView()) || "1".equals(templateInfo.getQaView())) {
			chatQaHandler.setReplayParams(paramMap);
			chatQaHandler.requestChatQa(listener);
		}

		drawHandler.setReplayParams(paramMap);
		drawHandler.requestDraw();

		// Document and draw state are reset before the timer starts, so syncing begins from a
		// clean page.
		if ("1".equals(templateInfo.getPdfView()) && docView != null) {
			resetDocInfo();
			startDocTimer();
		}

		// Fired after the requests above have been issued.
		if (listener != null)
			listener.onInitFinished();
	}

	/**
	 * 设置播放速度
	 *
	 * @param speed
	 */
	public void setSpeed(float speed) {
		if (player != null) {
			player.setSpeed(speed);
		}
	}

	/**
	 * 获取当前播放速度
	 *
	 * @return
	 */
	public float getSpeed() {
		if (player != null) {
			// Asks the player with 1.0 as the default; 0 is returned when no player is set.
			return player.getSpeed(1.0f);
		}
		return 0;
	}

	private void resetDocInfo() throws JSONException {
		if (mainInfoHandler != null)
			mainInfoHandler.resetDocInfo();

		if (drawHandler != null)
			drawHandler.resetDrawInfo();
	}

	private void startDocTimer() {

		// Only one sync task runs at a time, because the previous one is cancelled first.
		if (docTimerTask != null) {
			docTimerTask.cancel();
		}

		docTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (player != null && player.isPlaying() && docView != null) {
					// Milliseconds become whole seconds, for example 65400 ms gives 65.
					long tempCurrentPosition = player.getCurrentPosition() / 1000;
					try {
						showDocAtPosition(tempCurrentPosition);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// 开启定时器
		timer.schedule(docTimerTask, 0, 1000);
	}

	/**
	 * Synchronized so timer runs cannot overlap; a backward jump, for example from 120 to 30,
	 * resets document and draw state before redrawing at 30.
	 */
	private synchronized void showDocAtPosition(long time) throws JSONException {
		if (previousPosition > time) {
			resetDocInfo();
			Log.e("DWLiveReplay", "previousPosition > time, reset draw info");
		}

		if (mainInfoHandler != null)
			mainInfoHandler.showDocDraw(time);

		if (drawHandler != null && mainInfoHandler != null) {
			// The page currently shown by the main-info handler tells the draw handler which
			// strokes to draw.
			ReplayPageChange pageChange = (ReplayPageChange) mainInfoHandler.getCurrentPageChange();
			drawHandler.showDocDraw(docWebView, time, pageChange, encryptRecordId);
		}

		previousPosition = time;
	}

	/**
	 * Does nothing when no listener is set, for example after onDestroy().
	 */
	private void notifyException(DWLiveException exception) {
		if (listener != null)
			listener.onException(exception);
	}

	/**
	 * 生命周期结束时回调方法 需要在生命周期中手动调用
	 *
	 * 在回放时，页面可能随时进行销毁重建，需要在页面销毁重建时
	 * 在 onStop 中调用 stop() 方法，在onDestroy中调用 onDestroy() 方法，清除占用的部分资源
	 */
	public void onDestroy() {
		// After this call a new player and doc view must be set before the next start().
		surface = null;

		if (player != null) {
			player.release();
			player = null;
		}

		docView = null;
		docImageView = null;
		docWebView = null;

		if (drawHandler != null)
			drawHandler.release();

		listener = null;

		if (drmServer != null)
			drmServer.stop();
		// Cleared so the next login creates and starts a new DRM server.
		drmServer = null;

		previousPosition = 0;
	}

	/**
	 * 获取模板信息
	 *
	 * @return 模板对象
	 */
	public TemplateInfo getTemplateInfo() {
		return templateInfo;
	}

	/**
	 * 获取房间信息
	 *
	 * @return 房间信息
	 */
	public RoomInfo getRoomInfo() {
		return roomInfo;
	}

	/**
	 * 获取试听用户信息
	 *
	 * @return 试听用户信息
	 */
	public Viewer getViewer() {
		return viewer;
	}

	/**
	 * 获取直播信息
	 *
	 * @return 直播信息
	 */
	public ReplayLiveInfo getReplayLiveInfo() {
		return replayLiveInfo;
	}

	/**
	 * PDF是否铺满视频窗口
	 *
	 * @return 是否铺满视频窗口
	 */
	public boolean isDocFitWidth() {
		// Before login there is no room info, so the document is not fit to width.
		if (roomInfo == null) {
			return false;
		}
		return roomInfo.getDocumentDisplayMode() == 2 ? true : false;
	}

	public void setDocTimerInterval(long timerInterval) {
	}
}
