/*
 * Resolves a video, given its id and account keys, to a playable stream URL on a background thread
 * and hands it to the underlying IJK player, while reporting playback events to analytics
 * endpoints. prepareAsync picks one of three paths: a data source already set on the base player,
 * an encrypted offline file played through a loopback DRM proxy, or PlayRunnable, which fetches
 * play info, builds the video and audio quality maps, chooses a copy and URL, and calls
 * startPlayback. The constructor installs wrapper listeners on the base player. These update the
 * shared timing and state fields, send reports, then forward each callback to the caller's stored
 * listener. One Timer runs both the heartbeat and the delayed seek report, and release cancels it
 * for good. Callers set play info or an offline path before calling prepareAsync.
 */
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.sdk.mobile.live.replay.drm.util.SSLClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Subclass of IjkMediaPlayer; every overridden lifecycle method still calls the base
 * implementation, so playback behaviour is the base player's and the additions are URL resolution,
 * listener wrapping and reporting.
 */
public class DWIjkMediaPlayer extends IjkMediaPlayer {

    // ==================== 常量 ====================

    /** DRM本地服务器错误码 */
    public static final int MEDIA_ERROR_DRM_LOCAL_SERVER = -15;
    /** 普清 */
    public static final Integer NORMAL_DEFINITION = 10;
    /** 高清 */
    public static final Integer HIGH_DEFINITION = 20;
    private final String expressHost = "https://express.play.bokecc.com";
    private final int maxRetries = 2;
    private final int timeoutSeconds = 6;

    // ==================== 用户设置字段 ====================

    private Context context;

    /**
     * Sent as the account field of every report and passed to HttpUtil.buildPlayParams for the
     * play-info request.
     */
    private String userId;

    /**
     * Passed with the fetched server time to HttpUtil.getResult when play info is requested; it is
     * not sent in any report.
     */
    private String secretKey;

    private String apiKey;

    /**
     * A null value makes prepareAsync treat the source as local and prepare the base player
     * directly, with no play-info request.
     */
    private String videoId;

    /** 本地文件标识 */
    private boolean isLocalSource = false;

    /**
     * When non-null, replaces the play info's default definition after every play-info fetch, so
     * it must be set before prepareAsync to take effect.
     */
    private Integer defaultDefinition;

    /**
     * Port of the loopback DRM proxy; the value -1 makes startProxyPlayback return without
     * starting playback.
     */
    private int drmServerPort;

    /** 预加载模式 */
    MediaMode mediaMode;

    /** 默认是否播放音频，true使用audio，false使用video **/
    boolean isAudioOnly;

    /** 是否使用https **/
    boolean useHttps = true;

    /** opt custom_id **/
    String customId = "";

    /** 自定义url提供器 **/
    PlayUrlProvider urlProvider;

    /**
     * Replaced only at the end of initPlayInfo; getPlayInfo hands it out only once the player is
     * prepared.
     */
    private PlayInfo playInfo;

    /**
     * The caller's error listener. MyOnErrorListener forwards to it, and checkDrmServer calls it
     * directly, from its own thread, when the proxy does not answer.
     */
    private IMediaPlayer.OnErrorListener userErrorListener;

    /**
     * Receives a HuodeException for failures while opening an offline file or resolving play info,
     * through notifyPlayError.
     */
    OnDreamWinErrorListener dreamWinErrorListener;

    /**
     * Told after each play-info fetch, or reuse of cached qualities, which of video, audio or both
     * the fetched copies support.
     */
    OnPlayModeListener playModeListener;

    // ==================== 回调接口实例 ====================

    OnHotspotListener hotspotListener;
    OnQAMsgListener qaMsgListener;
    OnSubtitleMsgListener subtitleListener;
    /**
     * When this is null the auth block of the play-info response is not checked at all, so the
     * enable=0/freetime=0 failure only fires with a listener set.
     */
    OnAuthMsgListener authListener;
    private OnVisitMsgListener visitListener;

    // ==================== 播放状态 ====================

    private String playUrl;

    /**
     * Captured in processOnlinePlay only while a definition switch is in progress, so
     * reportSourceChange can send the old and new URLs.
     */
    private String previousPlayUrl;

    /** 本地文件路径 */
    private String localUrl;

    /**
     * A key into the chosen copy's URL map, not a quality code; setBackupPlay sets it and
     * processOnlinePlay applies it on the next URL selection.
     */
    private Integer preferredDefinition;

    private boolean isPreparing;

    /**
     * Set by the error wrapper when not switching definitions; while true, completion sends no
     * finish report. Cleared on prepare and by setDefinition.
     */
    private boolean hasError;

    /**
     * Holds the path of a marked offline file until prepareAsync, where startProxyPlayback
     * rewrites it into the proxy URL; clearMediaData and setDefinition reset it to null.
     */
    private String offlinePath;

    // ==================== 内部播放器监听代理 ====================

    private IMediaPlayer.OnPreparedListener preparedListener;

    /**
     * The caller's listeners are kept in these fields because the base player only ever receives
     * the My* wrappers; each wrapper reads its field at callback time, so a listener set later
     * still takes effect.
     */
    private IMediaPlayer.OnCompletionListener completionListener;

    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;

    private IMediaPlayer.OnInfoListener infoListener;

    private MyOnErrorListener errorListener;

    // ==================== 线程与定时器 ====================

    private Thread playThread;

    /**
     * Runnable of the most recent resolve thread; stop and release call its stop so an in-flight
     * fetch does not start playback afterwards.
     */
    private PlayRunnable playRunnable;

    /**
     * Shared by the heartbeat and seek-report tasks. release cancels it, and any later schedule
     * call on a cancelled Timer throws IllegalStateException.
     */
    private Timer timer = new Timer();

    private TimerTask seekTimerTask;

    private TimerTask heartbeatTask;

    // ==================== 服务器时间 ====================

    private long serverTimeOffset;

    // ==================== 播放会话统计字段 ====================

    private String sessionId;

    /**
     * Computed once, lazily, as the uppercase SHA-1 hex of the device serial and reused in every
     * report that carries it.
     */
    private String uvid;

    /**
     * Set at every prepareAsync; first-buffer time, init ready time and ready time are all
     * measured from it in milliseconds.
     */
    private long prepareStartTime;

    private long preparedTime;

    /**
     * These two bracket the play-info HTTP call in initPlayInfo; their difference is sent as the
     * request time in the init report.
     */
    private long requestStartTime;

    private long requestEndTime;

    /**
     * Boxed so null can mean no buffering has started yet; the buffering-end handler ignores
     * events until this has been set.
     */
    private Long bufferStartTime;

    private Long bufferEndTime;

    private long seekStartTime;

    private long seekCompleteTime;

    /**
     * Playback position read at the start of seekTo; if that read throws, the value from the
     * previous seek is kept.
     */
    private long seekFromPosition;

    private long seekToPosition;

    /**
     * Buffering that starts within 1000 ms of this timestamp is put down to the seek and not
     * counted as a stall.
     */
    private long seekRequestTime;

    /**
     * Copied from seekToPosition when buffering starts, so progressive load windows are counted
     * from the last seek target.
     */
    private long loadStartPosition;

    /**
     * Stream length in milliseconds, read from getDuration on prepare; it stays 0 until the first
     * prepare.
     */
    private long duration;

    /**
     * Content-Length from a background HEAD request; it stays 0 until that request finishes, and
     * HttpURLConnection gives -1 when the length is unknown.
     */
    private int fileSize;

    /**
     * Last percentage passed to the buffering callback; multiplied by duration or fileSize to
     * estimate how much has been loaded.
     */
    private int bufferPercent;

    /**
     * When true, every report method returns before building its parameters.
     */
    private boolean analyticsDisabled;

    /**
     * Only ever set to true, so reportPlayError sends at most one error report during the life of
     * this player.
     */
    private boolean errorReported;

    private boolean completed;

    private boolean isPrepared;

    private boolean isPaused = false;

    /**
     * Set in processOnlinePlay. It makes the reports use fixed 10000 ms load windows and a size of
     * -1 instead of values derived from fileSize, and it also skips the file-size request.
     */
    private boolean isProgressive = false;

    private int bufferCount = 0;

    /**
     * Reset only by setVideoPlayInfo; the first and third counted stalls each add a status report
     * on top of the stall report.
     */
    private int stallCount = 0;

    /**
     * True from setDefinition until the next prepare; while set, error reports, finish reports and
     * the ready report are suppressed, and the URL change is reported instead.
     */
    private boolean isSwitchingDefinition = false;

    /**
     * Suppresses nearly all reports and the heartbeat; set by local and offline playback, cleared
     * by setVideoPlayInfo.
     */
    private boolean isLocalPlay = false;

    /**
     * Last speed passed to setSpeed, used as the source speed in the next speed-change report.
     */
    float playbackSpeed = 1f;

    /**
     * Time the data source was last set in startPlayback; the ready report sends the time elapsed
     * since then when this is non-zero.
     */
    long dataSourceTime;

    /** 音视频质量映射 **/
    private TreeMap<Integer, VideoCopies> videoQualities;
    /**
     * Keyed by quality code. TreeMap ordering makes firstKey and firstEntry the lowest code, which
     * is the fallback when the requested definition is missing.
     */
    private TreeMap<Integer, VideoCopies> audioQualities;

    public DWIjkMediaPlayer() {
        super();
        // Installs the wrapper listeners at once, so analytics and state tracking run even if the
        // caller never registers a listener.
        initDefaultListeners();
    }

    /**
     * Each call goes through the overridden setters below, so the base player gets a My* wrapper
     * and the no-op listener is stored as the caller's delegate until the caller replaces it.
     */
    private void initDefaultListeners() {
        setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
            }
        });
        setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer mp) {
            }
        });
        setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(IMediaPlayer mp) {
            }
        });
        setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            }
        });
    }

    // ==================== 内部工具方法 ====================

    private String stripQuery(String url) {
        // Drops everything from the first question mark, for example "a/b.mp4?k=1" becomes
        // "a/b.mp4"; a null url throws NullPointerException.
        if (url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        } else {
            return url;
        }
    }

    // ==================== 播放统计上报方法 ====================

    private void reportPlayAction(String action) {
        // Every report method starts with this guard: nothing is sent when analytics is disabled
        // or an audio copy is playing, and most also return for local playback.
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            // LinkedHashMap keeps insertion order, so the query parameters are encoded in the
            // order they are added.
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("uid", userId);
            params.put("", videoId);
            params.put("action", action);
            params.put("data", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-click.bokecc.com/flash/playaction?" + HttpUtil.createQueryString(params));
        }
    }

    /**
     * Called when video rendering starts; progressive streams are skipped because their buffered
     * size cannot be derived from fileSize.
     */
    private void reportFirstBuffer() {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay || isProgressive) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("uid", userId);
            params.put("", videoId);
            // Milliseconds from the last prepareAsync call to first render.
            params.put("time", System.currentTimeMillis() - prepareStartTime + "");
            // Returns without sending when the buffered estimate is 0, for example before the HEAD
            // request has filled fileSize or before any buffering update.
            if (getBufferedSize() == 0)
                return;
            params.put("bufferedsize", getBufferedSize() + "");
            params.put("duration", duration + "");
            params.put("group", "1000");
            params.put("domain", "https://union.bokecc.com");
            params.put("data", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-click.bokecc.com/flash/firstbufferfull?" + HttpUtil.createQueryString(params));
        }
    }

    private long getBufferedSize() {
        // The cast to long comes before the multiply so large files do not overflow int; for
        // example 2,000,000 bytes at 25 percent gives 500,000.
        return (long) fileSize * bufferPercent / 100;
    }

    /**
     * Called with status 0 on prepare, 1 on the first stall, 2 on an error (with the error extra)
     * and 3 on the third stall.
     */
    private void reportPlayStatus(int status, Integer errorCode) {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay || playUrl == null) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("", getId());
            params.put("VIP", "2");
            params.put("action", "" + status);
            params.put("", stripQuery(playUrl));
            // Progressive streams send toBufferState, which is 1 only for status 0; others send
            // getBufferPercent, which is non-zero only for status 0.
            if (isProgressive) {
                params.put("bufferPercent", "" + toBufferState(status));
            } else {
                params.put("bufferPercent", "" + getBufferPercent(status));
            }
            params.put("userID", userId);
            params.put("videoID", videoId);
            params.put("status", "2");
            params.put("data", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            // Only error reports carry the error code and the device model.
            if (status == 2) {
                params.put("errorCode", errorCode + "");
                params.put("phoneInfo", Build.MODEL);
            }
            HttpUtil.sendAnalyse("https://m-click.bokecc.com/playlog.php?" + HttpUtil.createQueryString(params));
        }
    }

    /**
     * For status 0 this is the buffered duration in 5-second units: duration 60000 ms at 50
     * percent gives 30000 / 5000 = 6.0. The default case shares case 3 and every other status
     * yields 0.
     */
    private float getBufferPercent(int status) {
        switch (status) {
            case 0:
                return ((float) duration * bufferPercent / 100) / 5000f;
            case 1:
                return 0;
            case 2:
                return 0;
            default:
            case 3:
                return 0;
        }
    }

    /**
     * Sent right after play info is parsed, before the deleted, auth and quality checks, so a
     * later failure still leaves an init report behind.
     */
    private void reportPlayInit(int status, String upid) {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "10");
            params.put("upid", upid);
            params.put("userid", userId);
            params.put("videoid", videoId);
            // Play-info status 0 is sent as success 1; any other status is sent as 0 with a reason
            // code from mapErrorCode.
            if (status == 0) {
                params.put("status", "1");
            } else {
                params.put("status", "0");
                params.put("reason", "" + mapErrorCode(status));
            }
            params.put("pl_time", "1");
            params.put("pi_time", requestEndTime - requestStartTime + "");
            params.put("uvid", getUvid());
            // Measured from prepareAsync to the end of the play-info response, so it includes
            // thread start-up and the server-time request.
            params.put("ready_time", requestEndTime - prepareStartTime + "");
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    /**
     * Sent on the first prepare of a source; prepares that finish a definition switch skip it.
     */
    private void reportPlayReady() {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "31");
            if (playInfo == null) {
                params.put("upid", "");
            } else {
                params.put("upid", playInfo.getUpid());
            }
            params.put("userid", userId);
            params.put("videoid", videoId);
            params.put("play_url", stripQuery(playUrl));
            // If the position cannot be read the whole report is dropped.
            try {
                params.put("play_position", "" + getCurrentPosition());
            } catch (Exception e) {
                Log.e("sdk", 31 + e.getMessage());
                return;
            }
            if (isProgressive) {
                params.put("load_start_point", 0 + "");
                params.put("load_end_point", "10000");
            } else {
                params.put("load_start_point", 0 + "");
                // Buffered playback time in ms: duration 120000 at 10 percent gives 12000.
                params.put("load_end_point", duration * bufferPercent / 100 + "");
            }
            params.put("pre_adduration", "0");
            params.put("group_test_count", "1");
            params.put("total_test_time", "1");
            params.put("video_duration", duration + "");
            if (isProgressive) {
                params.put("video_size", "-1");
            } else {
                params.put("video_size", fileSize + "");
            }
            params.put("page_url", "https://union.bokecc.com");
            params.put("uvid", getUvid());
            params.put("ready_time", preparedTime - prepareStartTime + "");
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            // Extra timing is added only after startPlayback has set dataSourceTime, measuring
            // from setting the data source to this report.
            if (dataSourceTime > 0L) {
                params.put("video_ready_time", String.valueOf(System.currentTimeMillis() - dataSourceTime));
                params.put("player_type", "1");
            }
            params.put("custom_id", customId);
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params, true));
        }
    }

    /**
     * Called from the buffering-start handler only when buffering begins more than 1000 ms after
     * the last seek request.
     */
    private void reportBufferStall() {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            long pos;
            try {
                pos = getCurrentPosition();
            } catch (Exception e) {
                Log.e("sdk", 32 + e.getMessage());
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "32");
            if (playInfo == null) {
                params.put("upid", "");
            } else {
                params.put("upid", playInfo.getUpid());
            }
            params.put("userid", userId);
            params.put("videoid", videoId);
            params.put("play_url", stripQuery(playUrl));
            params.put("play_position", pos + "");
            params.put("load_start_point", pos + "");
            if (isProgressive) {
                params.put("load_end_point", pos + "");
            } else {
                params.put("load_end_point", duration * bufferPercent / 100 + "");
            }
            params.put("buffer_left", "0");
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    private void reportBufferEnd() {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            // Returns while duration is 0, before the prepare, which also keeps the buffered-size
            // division below from dividing by zero.
            if (duration == 0) {
                return;
            }
            long pos;
            try {
                pos = getCurrentPosition();
            } catch (Exception e) {
                Log.e("sdk", 33 + e.getMessage());
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "33");
            if (playInfo == null) {
                params.put("upid", "");
            } else {
                params.put("upid", playInfo.getUpid());
            }
            params.put("userid", userId);
            params.put("videoid", videoId);
            params.put("play_url", "" + stripQuery(playUrl));
            params.put("play_position", "" + pos);
            if (isProgressive) {
                params.put("load_start_point", "" + pos);
                // Progressive load window is 10 seconds past the load start, capped at duration:
                // start 55000 with duration 60000 gives 65000, sent as 60000.
                long loadEnd = loadStartPosition + 10000;
                params.put("load_end_point", "" + (loadEnd > duration ? duration : loadEnd));
                params.put("buffered_size", "-1");
            } else {
                params.put("load_start_point", "" + pos);
                params.put("load_end_point", duration * bufferPercent / 100 + "");
                // Bytes for 5 seconds at the average bit rate: 6,000,000 bytes over 60000 ms gives
                // 500,000.
                params.put("buffered_size", (long) fileSize * 5000 / duration + "");
            }
            // Both timestamps are set by the info listener before this runs, since buffering end
            // returns early while bufferStartTime is null.
            params.put("buffered_time", bufferEndTime - bufferStartTime + "");
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    /**
     * The error extra from the player is sent as the error code.
     */
    private void reportPlayError(int errCode) {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay || playUrl == null) {
                return;
            }
            // The flag is set before the position is read, so a failed read still uses up the
            // single error report.
            if (errorReported) {
                return;
            }
            errorReported = true;
            long pos;
            try {
                pos = getCurrentPosition();
            } catch (Exception e) {
                Log.e("sdk", 34 + e.getMessage());
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "34");
            if (playInfo == null)
                params.put("upid", "");
            else
                params.put("upid", "" + playInfo.getUpid());
            params.put("userid", userId);
            params.put("videoid", videoId);
            // After prepare, real positions are sent with status 2; before prepare, positions are
            // zero and status is 1.
            if (isPrepared) {
                params.put("play_url", "" + stripQuery(playUrl));
                params.put("play_position", "" + pos);
                if (isProgressive) {
                    params.put("load_start_point", "" + pos);
                    params.put("load_end_point", "" + pos);
                } else {
                    params.put("load_start_point", "" + pos);
                    params.put("load_end_point", duration * bufferPercent / 100 + "");
                }
                params.put("status", "2");
            } else {
                params.put("play_url", "" + stripQuery(playUrl));
                params.put("play_position", "0");
                params.put("load_start_point", "0");
                params.put("load_end_point", "0");
                params.put("status", "1");
            }
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            params.put("err_code", String.valueOf(errCode));
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    /**
     * Called with 0 from pause and with 1 from start when resuming after a pause.
     */
    private void reportPlayType(int playType) {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "35");
            if (playInfo == null) {
                params.put("upid", "");
            } else {
                params.put("upid", playInfo.getUpid());
            }
            params.put("userid", userId);
            params.put("videoid", videoId);
            params.put("type", playType + "");
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    /**
     * Sent from the seek timer task 900 ms after a seek completes, using the from and to positions
     * recorded in seekTo.
     */
    private void reportSeekPosition() {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "36");
            if (playInfo == null) {
                params.put("upid", "");
            } else {
                params.put("upid", playInfo.getUpid());
            }
            params.put("userid", userId);
            params.put("videoid", videoId);
            params.put("start_position", "" + seekFromPosition);
            params.put("end_position", "" + seekToPosition);
            params.put("load_start_point", "" + loadStartPosition);
            if (isProgressive) {
                long loadEnd = loadStartPosition + 10000;
                params.put("load_end_point", "" + (loadEnd > duration ? duration : loadEnd));
            } else {
                params.put("load_end_point", duration * bufferPercent / 100 + "");
            }
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    /**
     * Called from processOnlinePlay during a definition switch, after the new URL has been chosen
     * and stored in playUrl.
     */
    private void reportSourceChange() {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "37");
            if (playInfo == null) {
                params.put("upid", "");
            } else {
                params.put("upid", playInfo.getUpid());
            }
            params.put("userid", userId);
            params.put("videoid", videoId);
            params.put("source_url", stripQuery(previousPlayUrl));
            params.put("destination_url", stripQuery(playUrl));
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Reports only after prepare and only when the speed actually changes; the field is
        // updated after the base call so the report gets the old and new values.
        if (isPrepared && playbackSpeed != speed) {
            reportSpeedChange(playbackSpeed, speed);
        }
        super.setSpeed(speed);
        playbackSpeed = speed;
    }

    private void reportSpeedChange(float sourceSpeed, float targetSpeed) {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "38");
            if (playInfo == null) {
                params.put("upid", "");
            } else {
                params.put("upid", playInfo.getUpid());
            }
            params.put("userid", userId);
            params.put("videoid", videoId);
            params.put("play_url", stripQuery(playUrl));
            params.put("source_speed", String.valueOf(sourceSpeed));
            params.put("target_speed", String.valueOf(targetSpeed));
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    private void reportPlayStart() {
        if (!analyticsDisabled && !isAudioOnly) {
            if (isLocalPlay || playUrl == null) {
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("stage", "40");
            if (playInfo == null) {
                params.put("upid", "");
            } else {
                params.put("upid", playInfo.getUpid());
            }
            params.put("userid", userId);
            params.put("videoid", videoId);
            params.put("play_url", stripQuery(playUrl));
            try {
                params.put("play_position", "" + getCurrentPosition());
            } catch (Exception e) {
                Log.e("sdk", 40 + e.getMessage());
                return;
            }
            params.put("load_start_point", "" + loadStartPosition);
            if (isProgressive) {
                long loadStart = getCurrentPosition();
                long loadEnd = loadStart == 0 ? loadStartPosition + 10000 : loadStart + 10000;
                params.put("load_end_point", "" + (loadEnd > duration ? duration : loadEnd));
            } else {
                params.put("load_end_point", duration * bufferPercent / 100 + "");
            }
            params.put("video_duration", "" + duration);
            params.put("retry", "0");
            params.put("time", getServerTimeString());
            params.put("random", getRandomNumber());
            params.put("terminal_type", "10");
            HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
        }
    }

    /**
     * There is no local-play check here because startHeartbeat never schedules the task for local
     * playback.
     */
    private void reportHeartbeat() {
        if (!analyticsDisabled && !isAudioOnly) {
            // Everything is inside try because an uncaught exception in a TimerTask stops the
            // Timer thread, which would also kill later seek reports.
            try {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("stage", "77");
                if (playInfo == null) {
                    params.put("upid", "");
                } else {
                    params.put("upid", playInfo.getUpid());
                }
                params.put("userid", userId);
                params.put("videoid", videoId);
                params.put("play_position", "" + getCurrentPosition());
                params.put("video_duration", "" + duration);
                params.put("time", getServerTimeString());
                params.put("random", getRandomNumber());
                params.put("terminal_type", "10");
                HttpUtil.sendAnalyse("https://m-flare.bokecc.com/flash/playlog?" + HttpUtil.createQueryString(params));
            } catch (Exception e) {
                Log.e("sdk", 77 + e.getMessage());
            }
        }
    }

    private void startHeartbeat() {
        if (isLocalPlay) {
            return;
        }
        // Cancels any previous task so only one heartbeat runs, even when prepare or replay calls
        // this again.
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
        }
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                reportHeartbeat();
            }
        };
        // First heartbeat fires at once, then every 10000 ms until cancelled.
        timer.schedule(heartbeatTask, 0, 10000);
    }

    private void stopHeartbeat() {
        if (isLocalPlay) {
            return;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
        }
    }

    // ==================== 统计工具方法 ====================

    private String getServerTimeString() {
        // Device clock corrected by the offset taken when play info was fetched; if the server was
        // 1500 ms ahead, 1500 is added.
        return "" + (System.currentTimeMillis() + serverTimeOffset);
    }

    private String getRandomNumber() {
        // An integer from 0 up to, but not including, 10,000,000.
        return "" + (int) (Math.random() * Math.pow(10, 7));
    }

    /**
     * Built once per player: a fixed base-36 prefix, an underscore, then a random 0 to 999999
     * written in base 36.
     */
    private String getId() {
        if (sessionId == null) {
            sessionId = Long.toString(40333, 36) + "_" + Long.toString(Math.round(Math.random() * 999999), 36);
        }
        return sessionId;
    }

    private String getUvid() {
        if (uvid == null) {
            uvid = sha1Hex("" + HttpUtil.getSerialNumber());
        }
        return uvid;
    }

    /**
     * Turns each digest byte into two hex digits, giving 40 uppercase characters; getBytes uses
     * the platform default charset.
     */
    private String sha1Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 maps a byte of -1 to 255 before hex
                // conversion.
                i = b[offset];
                if (i < 0)
                    i += 256;

                // Pads values below 16 with a leading zero, so 10 becomes "0a" and every byte is
                // exactly two characters.
                if (i < 16)
                    buf.append("0");

                buf.append(Integer.toHexString(i));
            }
            return buf.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is not available.
        return "";
    }

    // ==================== IjkMediaPlayer 生命周期拦截 ====================

    @Override
    public void start() {
        // A start that follows pause counts as a resume and is reported once; pauseWithoutAnalyse
        // also sets the flag, so that resume is reported too.
        if (isPaused) {
            reportPlayType(1);
            isPaused = false;
        }

        // Must run before the base start, so the replay after completion restarts the heartbeat
        // that completion stopped.
        restartIfCompleted();
        super.start();
    }

    /**
     * Shared by start and the seek timer, so either playing or seeking after completion counts as
     * a replay.
     */
    private void restartIfCompleted() {
        if (completed) {
            completed = false;
            startHeartbeat();
            reportPlayAction("replay");
        }
    }

    @Override
    public void pause() {
        // Sends the pause action and play type 0 before pausing the base player.
        isPaused = true;
        reportPlayAction("pause");
        reportPlayType(0);
        super.pause();
    }

    /**
     * Marks the pause without sending anything; the next start still sends a resume report.
     */
    public void pauseWithoutAnalyse() {
        isPaused = true;
        super.pause();
    }

    @Override
    public void seekTo(long msec) {
        // Both timestamps are taken at the request; the stall check in the info listener compares
        // buffering start against seekRequestTime.
        seekStartTime = System.currentTimeMillis();
        seekRequestTime = System.currentTimeMillis();
        // Reading the position can throw before the player is prepared; the error is ignored and
        // the previous from position stays.
        try {
            seekFromPosition = getCurrentPosition();
        } catch (Exception e) { }
        seekToPosition = msec;
        super.seekTo(msec);
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        // The wrapper goes to the base player and the caller's listener is kept for forwarding;
        // the same pattern is used by each setter below.
        super.setOnPreparedListener(new MyOnPreparedListener());
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new MyOnCompletionListener());
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        super.setOnBufferingUpdateListener(new MyOnBufferingUpdateListener());
        bufferingListener = listener;
    }

    /**
     * Cancels any pending task first, so rapid seeks send one report, for the last seek, 900 ms
     * after it completes.
     */
    private void startSeekTimer() {
        cancelSeekTimer();
        seekTimerTask = new TimerTask() {

            @Override
            public void run() {
                reportSeekPosition();
                restartIfCompleted();
                long seekCompleteTime = System.currentTimeMillis();
                // If buffering began within one second of the timer firing, the seek is reported
                // as an unbuffered drag; otherwise as a buffered one.
                if (bufferStartTime != null && Math.abs(seekCompleteTime - bufferStartTime) < 1000) {
                    reportPlayAction("unbuffereddrag");
                } else {
                    reportPlayAction("buffereddrag");
                }
            }
        };

        timer.schedule(seekTimerTask, 900);
    }

    private void cancelSeekTimer() {
        if (seekTimerTask != null) {
            seekTimerTask.cancel();
        }
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        super.setOnSeekCompleteListener(new MyOnSeekCompleteListener());
        seekCompleteListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(new MyOnInfoListener());
        infoListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        // Unlike the other setters, the wrapper is also kept in a field alongside the caller's
        // listener.
        userErrorListener = listener;
        errorListener = new MyOnErrorListener();
        super.setOnErrorListener(errorListener);
    }

    public void setOnDreamWinErrorListener(OnDreamWinErrorListener listener) {
        dreamWinErrorListener = listener;
    }

    public String getVideoTitle() {
        if (playInfo == null) {
            return null;
        } else {
            return playInfo.getTitle();
        }
    }

    public String getVideoStatusInfo() {
        if (playInfo == null) {
            return null;
        } else {
            return playInfo.getStatusInfo();
        }
    }

    /**
     * Maps each copy's description to its quality code; it is null before remote play info is
     * loaded. Descriptions that repeat keep the entry with the higher code.
     */
    public Map<String, Integer> getDefinitions() {
        Map<String, Integer> video_definitions = new HashMap<String, Integer>();
        if (isLocalSource) {
            // A local source reports a single entry mapped to code 10.
            video_definitions.put("", 10);
        } else {
            if (videoQualities == null) {
                return null;
            } else {
                video_definitions = new HashMap<String, Integer>();
                for (Map.Entry<Integer, VideoCopies> entry : videoQualities.entrySet()) {
                    video_definitions.put(entry.getValue().getDescription(), entry.getKey());
                }
            }
        }
        return video_definitions;
    }

    /**
     * Returns the URL keys of the copy for the play info's default definition, or of the
     * lowest-coded copy; null when that copy has no URLs. Needs playInfo to be set.
     */
    private List<Integer> getQualityKeys(TreeMap<Integer, VideoCopies> qualities) {
        List<Integer> keys = null;
        if (qualities.containsKey(playInfo.getDefaultDefinition())) {
            keys = new ArrayList(qualities.get(playInfo.getDefaultDefinition()).getPlayUrls().keySet());
        } else {
            VideoCopies videoCopyDemo = qualities.firstEntry().getValue();
            if (videoCopyDemo != null && !videoCopyDemo.getPlayUrls().isEmpty()) {
                keys = new ArrayList(videoCopyDemo.getPlayUrls().keySet());
            } else {
                Log.e("DWMediaPlayer", "");
                return null;
            }
        }
        return keys;
    }

    private void setPreferredDefinition(Integer definition) {
        preferredDefinition = definition;
    }

    /**
     * Local sources replay localUrl at once. Remote ones change the default definition and prepare
     * again, and PlayRunnable then reuses the cached quality maps instead of fetching play info.
     */
    public void setDefinition(Context context, int code) throws IOException {
        isSwitchingDefinition = true;
        isPreparing = true;
        hasError = false;
        offlinePath = null;
        if (isLocalSource) {
            startPlayback(localUrl, false);
        } else {
            if (playInfo != null) {
                playInfo.setDefaultDefinition(code);
            }
            prepareAsync();
        }
    }

    /**
     * Returns an error code value instead of a definition while no play info has been loaded.
     */
    public int getDefinitionCode() {
        if (playInfo == null) {
            //播放出错
            return ErrorCode.PLAY_GET_DEFINITION_ERROR.Value();
        } else {
            return playInfo.getCurrentDefinition();
        }
    }

    @Override
    public void prepareAsync() {
        isPreparing = true;
        prepareStartTime = System.currentTimeMillis();
        // The soundtouch player option is set before every prepare.
        setOption(OPT_CATEGORY_PLAYER, "soundtouch", 1);
        // A marked offline file set through setOfflineVideoPath goes through the loopback proxy
        // instead of the network resolve.
        if (offlinePath != null) {
            try {
                startProxyPlayback(false);
            } catch (IOException e) {
                Log.e("DWMediaPlayer error", e.getMessage());
            }
        } else {
            // 本地播放
            if (videoId == null) {
                // No video id means the data source was already set on the base player, so it is
                // prepared directly and reports are suppressed.
                isLocalPlay = true;
                Log.i("DWMediaPlayer", "local play.");
                super.prepareAsync();
            } else {
                // Network work runs on a new thread; the base prepareAsync is called later from
                // startPlayback on that thread.
                startPlayRunnable();
            }
        }
    }

    /**
     * The quality maps are not cleared here; PlayRunnable reuses them while they are non-null, so
     * stop or clearMediaData must run before switching to another video.
     */
    public void setVideoPlayInfo(String videoId, String userId, String secretKey, String apk, Context context) {
        this.videoId = videoId;
        this.userId = userId;
        this.secretKey = secretKey;
        apiKey = apk;
        this.context = context;
        stallCount = 0;
        isLocalPlay = false;
    }

    public void setOfflineVideoPath(String path, Context context) throws IOException {
        isLocalPlay = true;
        this.context = context;
        if (path.endsWith("")) {
            super.setDataSource(path);
        } else if (path.endsWith("")) {
            super.setDataSource(path);
        } else if (path.endsWith("")) {
            super.setDataSource(path);
        } else if (path.endsWith(".pcm")) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
                // An empty file is handed to the base player unchanged.
                if (new File(path).length() <= 0) {
                    super.setDataSource(path);
                    return;
                }
                // Only files whose first three bytes read "PCM" are kept for proxy playback; any
                // other file goes straight to the base player.
                byte[] buffer = new byte[3];
                fis.read(buffer);
                if (!"PCM".equals(new String(buffer))) {
                    super.setDataSource(path);
                    return;
                }

                offlinePath = path;
            } catch (Exception e) {
                Log.e("DWMedia Player", "" + e);
                if (e instanceof HuodeException) {
                    HuodeException hException = (HuodeException) e;
                    notifyPlayError(hException.getErrorCode(), hException.getDetailMessage(), hException.getMessage());
                } else {
                    notifyPlayError(ErrorCode.PLAY_OFFLINE_VIDEO_UNKNOW_ERROR, HttpUtil.getDetailMessage(e), e.getLocalizedMessage());
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } else {
            Log.e("DWMediaPlayer", "");
            return;
        }
    }

    public void setDRMServerPort(int port) {
        drmServerPort = port;
    }

    /**
     * Runs a HEAD request on its own thread without following redirects; any failure is ignored
     * and leaves fileSize unchanged.
     */
    private void fetchFileSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = null;
                    URL url = new URL(playUrl);
                    conn = SSLClient.getUrlConnection(playUrl, url);
                    conn.setRequestMethod("HEAD");
                    conn.setInstanceFollowRedirects(false);
                    conn.connect();
                    fileSize = conn.getContentLength();
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void startPlayRunnable() {
        playRunnable = new PlayRunnable();
        playThread = new Thread(playRunnable);
        playThread.start();
    }

    private void startProxyPlayback(boolean isStop) throws IOException {
        // With port -1 nothing is started, so no prepared or error callback follows.
        if (drmServerPort == -1) {
            return;
        }
        // The check runs on another thread, so playback starts without waiting for it; if the
        // proxy does not answer, the error listener is called later.
        checkDrmServer();
        // The real path is URL-encoded into the url query parameter of a loopback proxy URL on the
        // configured port.
        offlinePath = "http://127.0.0.1:" + drmServerPort + "/?" + "url=" + HttpUtil.urlEncode(offlinePath);
        startPlayback(offlinePath, isStop);
    }

    private void notifyPlayError(ErrorCode errorCode, String message, String msg) {
        if (dreamWinErrorListener == null) {
            return;
        }
        dreamWinErrorListener.onPlayError(new HuodeException(errorCode, message, msg));
    }

    public void setDefaultDefinition(Integer definition) {
        defaultDefinition = definition;
    }

    @Override
    public void stop() {
        // The base player is stopped first; flagging the runnable then keeps an in-flight resolve
        // from starting playback, and clearMediaData resets the cached state.
        super.stop();
        if (playRunnable != null) {
            playRunnable.stop();
        }
        clearMediaData();
    }

    /**
     * Nulling both quality maps forces a fresh play-info fetch on the next prepare; isAudioOnly
     * also goes back to false, so setAudioPlay must be called again.
     */
    public void clearMediaData() {
        isPrepared = false;
        stopHeartbeat();
        cancelSeekTimer();
        offlinePath = null;
        videoQualities = null;
        audioQualities = null;
        isAudioOnly = false;
    }

    private void startPlayback(String offlinePath, boolean isStop) throws IOException {
        // A stopped resolve returns here without setting any data source.
        if (isStop) {
            return;
        }
        // File size is fetched only for non-progressive streams, which are the only ones whose
        // reports use it.
        if (!isProgressive) {
            fetchFileSize();
        }
        if(!TextUtils.isEmpty(customId)) {
            if (offlinePath.contains("")) {
                if (offlinePath.contains("version")) {
                    offlinePath = offlinePath + URLEncoder.encode("&custom_id=" + URLEncoder.encode(customId));
                }
            } else if (offlinePath.contains("?")) {
                offlinePath = offlinePath + "&custom_id=" + URLEncoder.encode(customId);
            } else {
                offlinePath = offlinePath + "?custom_id=" + URLEncoder.encode(customId);
            }
        }
        super.setDataSource(context, Uri.parse(offlinePath));
        // Marks when the data source was set, for the video-ready time in the ready report.
        dataSourceTime = System.currentTimeMillis();
        super.prepareAsync();
    }

    @Override
    public void release() {
        if (playRunnable != null) {
            playRunnable.stop();
        }
        // Clears the listener delegates and cancels the timer before the base release, so no
        // heartbeat or seek task runs against a released player.
        releaseListeners();
        super.release();
    }

    private void releaseListeners() {
        context = null;
        bufferingListener = null;
        completionListener = null;
        userErrorListener = null;
        infoListener = null;
        preparedListener = null;
        seekCompleteListener = null;
        timer.cancel();
    }

    /**
     * Probes the proxy with a GET and a 5000 ms timeout; a null result calls the caller's error
     * listener with the DRM error code and extra -1, on the probe thread.
     */
    private void checkDrmServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://127.0.0.1:" + drmServerPort;
                if (HttpUtil.retrieve(url, 5000, null, HttpUtil.HttpMethod.GET) == null && userErrorListener != null) {
                    userErrorListener.onError(DWIjkMediaPlayer.this, MEDIA_ERROR_DRM_LOCAL_SERVER, -1);
                }
            }
        }).start();
    }

    private class PlayRunnable implements Runnable {

        /**
         * Set by stop; checked before and after network calls and before starting playback, and it
         * silences error callbacks once set.
         */
        private boolean isStop;

        @Override
        public void run() {
            try {
                // Play info is fetched only when both quality maps are null; otherwise the cached
                // maps are reused, which is how definition switches avoid a second request.
                if (videoQualities == null && audioQualities == null) {
                    Map<String, String> params = HttpUtil.buildPlayParams(videoId, userId, apiKey, context);
                    // The chosen mode goes out as the mediatype request parameter; with no mode
                    // set nothing is sent and VIDEO is assumed for the checks below.
                    if (mediaMode != null) {
                        params.put("mediatype", String.valueOf(mediaMode.getMode()));
                    } else {
                        //默认视频
                        mediaMode = MediaMode.VIDEO;
                    }
                    initPlayInfo(params, secretKey);
                    if (isLocalSource) {
                        startPlayback(localUrl, isStop);
                        return;
                    } else {
                        // Each mode requires the copies it needs: audio, video, or at least one of
                        // the two; otherwise the run ends with a copy error.
                        switch (mediaMode) {
                            case AUDIO:
                                if (audioQualities.isEmpty()) {
                                    throw new HuodeException(ErrorCode.AUDIO_COPY_IS_NULL, "audioCopyDemo is null", "");
                                }
                                break;
                            case VIDEO:
                                if (videoQualities.isEmpty()) {
                                    throw new HuodeException(ErrorCode.VIDEO_COPY_IS_NULL, "videoCopyDemo is null", "");
                                }
                                break;
                            case VIDEOAUDIO:
                                if (videoQualities.isEmpty() && audioQualities.isEmpty()) {
                                    throw new HuodeException(ErrorCode.COPY_IS_NULL, "copyDemo is null", "");
                                }
                                break;
                        }
                        // Play info must be normal or have status 2; any other status ends the run
                        // with a status error.
                        if (!playInfo.isNormal() && !(playInfo.getStatus() == 2)) {
                            throw new HuodeException(ErrorCode.PLAYINFO_STATUS_ERROR, "playInfo status is error " + playInfo.isNormal(), "");
                        }
                    }
                } else {
                    notifyPlayMode();
                }
                // With both kinds present, the kind asked for by isAudioOnly is played and the
                // other is a fallback when its map is empty.
                if (mediaMode == MediaMode.VIDEOAUDIO) {
                    //音视频都有的情况
                    if (isAudioOnly) {
                        //默认只播放音频的情况
                        //如果audioCopyDemo为空，选择videoCopyDemo
                        if (audioQualities.isEmpty()) {
                            processOnlinePlay(context, playInfo.getDefaultDefinition(), videoQualities);
                        } else {
                            //如果audioCopyDemo不为空，走audioCopyDemo
                            processOnlinePlay(context, playInfo.getDefaultDefinition(), audioQualities);
                        }
                    } else {
                        //默认播放视频
                        //如果videoCopyDemo为空，选择audioCopyDemo
                        if (videoQualities.isEmpty()) {
                            processOnlinePlay(context, playInfo.getDefaultDefinition(), audioQualities);
                        } else {
                            //如果videoCopyDemo不为空，播放videoCopyDemo
                            processOnlinePlay(context, playInfo.getDefaultDefinition(), videoQualities);
                        }
                    }
                } else {
                    //否则，视频或音频只有一个的情况
                    //音频列表为空的时候（默认只播放音频也一样），播放视频
                    if (audioQualities == null || audioQualities.isEmpty()) {
                        //视频
                        processOnlinePlay(context, playInfo.getDefaultDefinition(), videoQualities);
                    } else {
                        processOnlinePlay(context, playInfo.getDefaultDefinition(), audioQualities);
                    }
                }
            } catch (Exception e) {
                // Failures after stop are dropped silently, so a stopped player gets no error
                // callback.
                if (isStop) {
                    return;
                }
                Log.e("play info error", "" + e);
                if (e instanceof HuodeException) {
                    HuodeException hException = (HuodeException) e;
                    notifyPlayError(hException.getErrorCode(), hException.getDetailMessage(), hException.getMessage());
                } else {
                    notifyPlayError(ErrorCode.PLAY_REQUEST_UNKNOW_ERROR, HttpUtil.getDetailMessage(e), e.getLocalizedMessage());
                }
                return;
            }
        }

        public void stop() {
            isStop = true;
        }

        /**
         * One map is reused across fetches: it is cleared at each parse and the same instance is
         * handed to the hotspot listener.
         */
        TreeMap<Integer, String> hotspotMap = new TreeMap<Integer, String>();

        /**
         * <p>功能描述: 请求并解析视频播放信息</p>
         *
         * @throws HuodeException
         */
        private void initPlayInfo(Map<String, String> params, String secretkey) throws HuodeException {
            // Maps and play info are built in locals and published only at the end, so other
            // threads never see a half-filled map.
            isLocalSource = false;
            PlayInfo playInfo = new PlayInfo();
            TreeMap<Integer, VideoCopies> videoCopies = new TreeMap<Integer, VideoCopies>();
            TreeMap<Integer, VideoCopies> audioCopies = new TreeMap<Integer, VideoCopies>();
            try {
                // Server time is fetched first; it sets the clock offset for every later report
                // and is passed along with the play-info request.
                long serverTime = HttpUtil.getServerTime(useHttps);
                if (isStop) {
                    return;
                }
                serverTimeOffset = serverTime - System.currentTimeMillis();
                requestStartTime = System.currentTimeMillis();
                String result = HttpUtil.getResult(HttpUtil.getUrl("https://p.bokecc.com/servlet/app/playinfo", useHttps), params, secretkey, serverTime);
                requestEndTime = System.currentTimeMillis();
                // A null body, a missing response object or a result of 0 each end the run with a
                // distinct error code.
                if (result == null) {
                    throw new HuodeException(ErrorCode.PLAYINFO_RESULT_IS_NULL, "playinfo result is null", "Http Connection Fail.");
                }
                JSONObject response = new JSONObject(result);
                if (response.isNull("response")) {
                    throw new HuodeException(ErrorCode.HTTP_RESPONSE_ERROR, "Http Response Error. " + result, "Http Response Error. " + result);
                }
                JSONObject responseInfo = response.getJSONObject("response");
                if (responseInfo.getInt("result") == 0) {
                    throw new HuodeException(ErrorCode.REQUEST_FAIL, "Invalid Request. " + result, "Invalid Request. " + result);
                }
                playInfo = new PlayInfo(response);
                reportPlayInit(playInfo.getStatus(), playInfo.getUpid());
                responseInfo.getJSONObject("video").optInt("originalplay");

                // status为6时视频被删除
                if (responseInfo.getJSONObject("video").optInt("status") == 6) {
                    throw new HuodeException(ErrorCode.VIDEO_IS_DELETED, "video is deleted", "");
                }

                if (responseInfo.has("authvalidate")) {
                    //鉴权判断
                    JSONObject authvalidate = responseInfo.getJSONObject("authvalidate");
                    if (authvalidate != null) {
                        if (authListener != null) {
                            int enable = authvalidate.optInt("enable");
                            int freeTime = authvalidate.optInt("freetime");
                            String msg = authvalidate.optString("message");
                            //auth_verify_fail,enable=0,freetime=0
                            if (enable == 0 && freeTime == 0) {
                                throw new HuodeException(ErrorCode.AUTH_VERIFY_FAIL, "auth_verify_fail", "");
                            }
                            authListener.onAuthMsg(enable, freeTime, msg);
                        }
                    }
                }

                // Each quality entry with mediatype "2" goes into the audio map, every other one
                // into the video map, keyed by its quality code; a repeated code overwrites the
                // earlier copy.
                JSONArray qualities = responseInfo.getJSONArray("qualities");
                for (int i = 0; i < qualities.length(); i++) {
                    JSONObject quality = qualities.getJSONObject(i);
                    VideoCopies videoCopy = new VideoCopies(quality,useHttps);
                    String mediatype = quality.optString("mediatype");  /*当前视频的类型*/
                    //mediatype为2时为音频
                    if (mediatype != null && "2".equals(mediatype)) {
                        //配置返回音频集合
                        audioCopies.put(quality.getInt("quality"), videoCopy);
                    } else {
                        videoCopies.put(quality.getInt("quality"), videoCopy);
                    }

                }
                //解析打点字符串
                if (hotspotListener != null) {
                    parseHotspots(responseInfo);
                }
                if (qaMsgListener != null && responseInfo != null) {
                    JSONArray questions = responseInfo.getJSONObject("video").optJSONArray("questions");
                    if (questions != null) {
                        qaMsgListener.onQAMessage(questions);
                    }
                }
                //解析字幕
                JSONObject subtitle;
                String url, font, color, surroundColor, code, subtitleName;
                int size, sort;
                double bottom;
                //解析第一条字幕
                if (responseInfo.has("subtitle")) {
                    subtitle = responseInfo.getJSONObject("subtitle");
                    if (subtitle != null && !TextUtils.isEmpty(subtitle.toString())) {
                        url = subtitle.optString("url");
                        font = subtitle.optString("font");
                        size = subtitle.optInt("size");
                        color = subtitle.optString("color");
                        surroundColor = subtitle.optString("surroundColor");
                        bottom = subtitle.optDouble("bottom");
                        code = subtitle.optString("code");
                        sort = subtitle.optInt("sort");
                        subtitleName = subtitle.optString("subtitleName");
                        if (subtitleListener != null) {
                            subtitleListener.onSubtitleMsg(subtitleName, sort, url, font, size, color, surroundColor, bottom, code);
                        }
                    }
                }
                //解析第二条字幕
                if (responseInfo.has("subtitle2")) {
                    subtitle = responseInfo.getJSONObject("subtitle2");
                    if (subtitle != null && !TextUtils.isEmpty(subtitle.toString())) {
                        url = subtitle.optString("url");
                        font = subtitle.optString("font");
                        size = subtitle.optInt("size");
                        color = subtitle.optString("color");
                        surroundColor = subtitle.optString("surroundColor");
                        bottom = subtitle.optDouble("bottom");
                        code = subtitle.optString("code");
                        sort = subtitle.optInt("sort");
                        subtitleName = subtitle.optString("subtitleName");
                        if (subtitleListener != null) {
                            subtitleListener.onSecSubtitleMsg(subtitleName, sort, url, font, size, color, surroundColor, bottom, code);
                        }
                    }
                }
                int defaultSubtitle;
                if (responseInfo.has("defaultSubtitle")) {
                    defaultSubtitle = responseInfo.optInt("defaultSubtitle");
                    if (subtitleListener != null) {
                        subtitleListener.onDefSubtitle(defaultSubtitle);
                    }
                }

                //解析访客信息
                if (responseInfo.has("visitor")) {
                    JSONObject visitor = responseInfo.getJSONObject("visitor");
                    if (visitor != null && !TextUtils.isEmpty(visitor.toString())) {
                        int appearTime = visitor.optInt("appearTime");
                        String imgUrl = visitor.optString("imageURL");
                        int isJump = visitor.optInt("isJump");
                        String jumpUrl = visitor.optString("jumpURL");
                        String title = visitor.optString("title");
                        String visitorId = visitor.optString("visitorId");
                        JSONArray visitorMsgs = visitor.optJSONArray("visitorMessage");
                        if (visitListener != null) {
                            visitListener.onVisitMsg(appearTime, imgUrl, isJump, jumpUrl, title, visitorId, visitorMsgs);
                        }
                    }
                }

            } catch (JSONException e) {
                Log.e("PlayInfo", e.getMessage());
            }
            // The caller's default definition overrides the server default before play info is
            // published.
            if (defaultDefinition != null) {
                playInfo.setDefaultDefinition(defaultDefinition);
            }
            DWIjkMediaPlayer.this.playInfo = playInfo;
            videoQualities = videoCopies;
            audioQualities = audioCopies;

            //返回视频或音频支持的模式
            notifyPlayMode();
        }

        /**
         * <p>功能描述: 解析打点</p>
         */
        private void parseHotspots(JSONObject jsonObject) throws JSONException {
            // Each mark's time becomes the key, so two marks at the same time keep only the later
            // description; the listener is called only when at least one mark exists.
            hotspotMap.clear();
            JSONArray videomarks = jsonObject.optJSONArray("videomarks");
            if (videomarks != null) {
                for (int i = 0; i < videomarks.length(); i++) {
                    JSONObject videomark = videomarks.getJSONObject(i);
                    hotspotMap.put(videomark.getInt("marktime"), videomark.getString("markdesc"));
                }
                if (hotspotMap.size() > 0) {
                    hotspotListener.onHotspots(hotspotMap);
                }
            }
        }

        /**
         * 通知播放模式类型
         */
        private void notifyPlayMode() {
            // Reports VIDEOAUDIO, VIDEO or AUDIO from which maps are non-empty, and null when both
            // are empty; both maps must be non-null here.
            if (playModeListener != null) {
                int videoSize = videoQualities.size();
                int audioSize = audioQualities.size();
                if (videoSize > 0 && audioSize > 0) {
                    playModeListener.onPlayMode(MediaMode.VIDEOAUDIO);
                } else if (videoSize > 0) {
                    //视频
                    playModeListener.onPlayMode(MediaMode.VIDEO);
                } else if (audioSize > 0) {
                    //音频
                    playModeListener.onPlayMode(MediaMode.AUDIO);
                } else {
                    playModeListener.onPlayMode(null);
                }
            }
        }

        /**
         * 该方法执行 实际的播放操作
         */
        private void processOnlinePlay(Context context, int code, TreeMap<Integer, VideoCopies> copies) throws IOException {
            // Returns before touching any state once stopped.
            if (isStop) {
                return;
            }
            // The reference comparison marks whether the audio map was passed in, which turns
            // reporting off for audio playback.
            if (copies == audioQualities) {
                isAudioOnly = true;
            } else {
                isAudioOnly = false;
            }
            //从服务端获取的视频url
            TreeMap<Integer, String> urlsCopyMap;
            // When the requested definition is missing, the lowest code is used instead and
            // replaces code, so the current definition recorded below matches what actually plays.
            if (copies.containsKey(code)) {
                urlsCopyMap = copies.get(code).getPlayUrls();
            } else {
                code = copies.firstKey();
                VideoCopies videoCopyDemo = copies.firstEntry().getValue();
                if (videoCopyDemo != null && !videoCopyDemo.getPlayUrls().isEmpty()) {
                    urlsCopyMap = videoCopyDemo.getPlayUrls();
                } else {
                    Log.e("DWMediaPlayer", "");
                    return;
                }
            }
            //主要获取playInfo的status
            playInfo.setCurrentDefinition(code);
            //记录切换清晰度前的播放地址
            if (isSwitchingDefinition) {
                previousPlayUrl = playUrl;
            }
            // A preferred URL key set by setBackupPlay wins when this copy has it; otherwise the
            // first URL entry is used.
            if (preferredDefinition != null && urlsCopyMap.containsKey(preferredDefinition)) {
                // The SDK version is appended as a URL-encoded version parameter.
                playUrl = urlsCopyMap.get(preferredDefinition) + "&version=" + HttpUtil.urlEncode(HttpUtil.SDK_VERSION);
                playInfo.setPriority(preferredDefinition);
            } else {
                //如果upgrade 则不传version
                if(playInfo.getStatus() == 2){//播放状态有UPGRADE的code:2
                    playUrl = urlsCopyMap.firstEntry().getValue();
                } else {
                    playUrl = urlsCopyMap.firstEntry().getValue() + "&version=" + HttpUtil.urlEncode(HttpUtil.SDK_VERSION);
                }
                playInfo.setPriority(urlsCopyMap.firstEntry().getKey());
            }

            // The scheme is adjusted per useHttps before the URL is stored in play info.
            playUrl = HttpUtil.getUrl(playUrl, useHttps);
            //将新的播放url，保存到playInfo对象中
            playInfo.setPlayUrl(playUrl);

            //如果SDK使用者设置了url提供器，使用其提供的url
            if(urlProvider != null) {
                // The provider's URL is used only for playback; play info keeps the resolved URL
                // from before the provider ran.
                playUrl = urlProvider.provideNewUrl(playUrl);
            }

            if (isSwitchingDefinition) {
                reportSourceChange();
            }
            if (playUrl.indexOf("") != -1) {
                isProgressive = true;
            }
            if (HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.DETAIL)
                Log.i("play url", playUrl);
            // URLs containing ".pcm" go through the loopback proxy; all others are passed to the
            // base player directly.
            if (playUrl.indexOf(".pcm") < 0) {
                startPlayback(playUrl, isStop);
            } else {
                offlinePath = playUrl;
                startProxyPlayback(isStop);
            }
        }
    }

    private class MyOnErrorListener implements IMediaPlayer.OnErrorListener {
        public boolean onError(IMediaPlayer player, int what, int extra) {
            // During a definition switch errors are neither reported nor recorded in hasError, but
            // are still forwarded to the caller.
            if (!isSwitchingDefinition) {
                switch (what) {
                    // These codes, including the DRM proxy code, set hasError without sending any
                    // report.
                    case MEDIA_ERROR_DRM_LOCAL_SERVER:
                    case -38:
                    case -10:
                    case -11:
                    case -12:
                        break;
                    default:
                        reportPlayStatus(2, extra);
                        reportPlayError(extra);
                }
                hasError = true;
            }
            // The error counts as handled only when a caller listener exists and returns true.
            return userErrorListener != null && userErrorListener.onError(player, what, extra);
        }
    }

    private class MyOnInfoListener implements IMediaPlayer.OnInfoListener {

        private void analyse(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                // Every buffering start is counted, but only those more than 1000 ms after a seek
                // request count as stalls and are reported.
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    bufferCount++;
                    bufferStartTime = System.currentTimeMillis();
                    loadStartPosition = seekToPosition;
                    if (bufferStartTime - seekRequestTime > 1000) {
                        stallCount++;
                        reportBufferStall();
                        // The first and third stalls add a status report; all other stalls send
                        // only the stall report.
                        switch (stallCount) {
                            case 1:
                                reportPlayStatus(1, null);
                                break;
                            case 3:
                                reportPlayStatus(3, null);
                                break;
                        }
                    }
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Ends without a matching recorded start are ignored.
                    if (bufferStartTime == null)
                        return;

                    // A second end within 1000 ms of the previous one is ignored, so repeated
                    // events yield one report.
                    if ((bufferEndTime != null) && (System.currentTimeMillis() - bufferEndTime < 1000)) {
                        return;
                    }

                    bufferEndTime = System.currentTimeMillis();
                    // Sent only when the buffering began more than 1000 ms after the last seek
                    // completed; before any seek seekCompleteTime is 0, so every buffering end
                    // qualifies.
                    if (bufferStartTime - seekCompleteTime > 1000) {
                        reportBufferEnd();
                    }
                    break;
                // First rendered frame triggers the first-buffer report.
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    reportFirstBuffer();
                    break;
            }
        }

        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            analyse(mp, what, extra);
            // Analysis runs first; the info counts as handled only when a caller listener exists
            // and returns true.
            return infoListener != null && infoListener.onInfo(mp, what, extra);
        }
    }

    private class MyOnSeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener {
        public void onSeekComplete(IMediaPlayer mp) {
            // Schedules the delayed seek report before recording the completion time used by
            // buffering end.
            startSeekTimer();
            seekCompleteTime = System.currentTimeMillis();
            if (seekCompleteListener == null) {
                return;
            }
            seekCompleteListener.onSeekComplete(mp);
        }
    }

    private class MyOnBufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored for every update, whether or not a caller listener is set, because the
            // reports read it.
            bufferPercent = percent;
            if (bufferingListener == null) {
                return;
            }
            bufferingListener.onBufferingUpdate(mp, percent);
        }
    }

    /**
     * 播放完成，默认自动调用播放完成接口
     */
    private class MyOnCompletionListener implements IMediaPlayer.OnCompletionListener {
        public void onCompletion(IMediaPlayer mp) {
            // The heartbeat stops on every completion; start or a seek after completion restarts
            // it.
            stopHeartbeat();
            // With no caller listener this returns before completed is set, so no finish report is
            // sent and replay handling does not run later.
            if (completionListener == null) {
                return;
            }
            // Finish is reported once per playback and never after an error; a completion during a
            // definition switch marks completed without reporting.
            if (!(completed || hasError)) {
                if (!isSwitchingDefinition) {
                    reportPlayAction("finish");
                    reportPlayStart();
                }
                completed = true;
            }
            completionListener.onCompletion(DWIjkMediaPlayer.this);
        }
    }

    private class MyOnPreparedListener implements IMediaPlayer.OnPreparedListener {
        public void onPrepared(IMediaPlayer mp) {
            // Resets completed and hasError so a fresh prepare, including after a switch, starts
            // with a clean playback state.
            isPrepared = true;
            completed = false;
            hasError = false;

            duration = getDuration();
            preparedTime = System.currentTimeMillis();
            // The status report goes out on every prepare; the ready report only when this prepare
            // did not finish a definition switch.
            reportPlayStatus(0, null);
            if (!isSwitchingDefinition) {
                reportPlayReady();
            }
            // The switch ends here, so errors and completions after this are reported normally
            // again.
            isSwitchingDefinition = false;
            startHeartbeat();
            if (preparedListener == null) {
                return;
            }
            preparedListener.onPrepared(mp);

        }

    }

    public void setHttpsPlay(boolean https) {
        this.useHttps = https;
    }

    /**
     * Chooses the second URL key of the current copy for backup, the first otherwise; with keys
     * [1, 2] backup picks 2. A backup request with a single key changes nothing. It applies at the
     * next URL selection.
     */
    public void setBackupPlay(boolean isBackup) {
        TreeMap<Integer, VideoCopies> qualities;
        if (isAudioOnly) {
            qualities = audioQualities;
        } else {
            qualities = videoQualities;
        }
        if (qualities == null) {
            return;
        }
        List<Integer> defs = getQualityKeys(qualities);
        if (defs == null) {
            return;
        }
        if (isBackup) {
            if (defs.size() > 1) {
                setPreferredDefinition(defs.get(1));
            }
        } else {
            setPreferredDefinition(defs.get(0));
        }
    }


    /**
     * 返回视频数据信息
     */
    public PlayInfo getPlayInfo() {
        // Play info is withheld until prepare, even though it is loaded earlier during the
        // resolve.
        if (isPrepared) {
            return playInfo;
        } else {
            return null;
        }
    }

    /**
     * 设置透传参数custom_id
     */
    public void setCustomId(String customId) {
        this.customId = customId;
    }

    /**
     * 设置预置模式
     *
     * @param mediaMode 播放模式
     * @param listener  回调
     */
    public DWIjkMediaPlayer setDefaultPlayMode(MediaMode mediaMode, OnPlayModeListener listener) {
        this.mediaMode = mediaMode;
        playModeListener = listener;
        return this;
    }

    /**
     * 默认音频or视频
     *
     * @param isAudio true 默认播放音频
     *                false 视频
     */
    public DWIjkMediaPlayer setAudioPlay(boolean isAudio) {
        isAudioOnly = isAudio;
        return this;
    }

    /**
     * 设置打点信息回调
     *
     * @param listener 回调
     */
    public void setOnHotspotListener(OnHotspotListener listener) {
        hotspotListener = listener;
    }

    /**
     * 返回当前视频中所有试题
     *
     * @param listener 回调
     */
    public void setOnQaMsgListener(OnQAMsgListener listener) {
        qaMsgListener = listener;
    }

    /**
     * 返回当前课件包含的字幕信息
     *
     * @param listener 回调
     */
    public void setOnSubtitleMsgListener(OnSubtitleMsgListener listener) {
        subtitleListener = listener;
    }

    /**
     * 返回当前视频鉴权信息
     *
     * @param listener 回调
     */
    public void setOnAuthMsgListener(OnAuthMsgListener listener) {
        authListener = listener;
    }

    /**
     * 返回访客信息
     *
     * @param listener 回调
     */
    public void setOnVisitMsgListener(OnVisitMsgListener listener) {
        visitListener = listener;
    }

    /**
     * 设置UT统计中关于bufferState的值
     */
    private int toBufferState(int actionStatus) {
        // Prepared (0) maps to 1 and every other status to 0; used only for progressive streams.
        switch (actionStatus) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 0;
            case 3:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * 设置ut统计中关于errCode的值
     */
    private int mapErrorCode(int actionStatus) {
        // Maps play-info status to a reason code: 2 and 10 give 113, 6 and 11 give 114, 7 gives
        // 115, any other status 120.
        switch (actionStatus) {
            case 2:
                return 113;
            case 6:
            case 11:
                return 114;
            case 7:
                return 115;
            case 10:
                return 113;
            default:
                return 120;
        }
    }
}
