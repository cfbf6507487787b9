/*
 * Extends the Android MediaPlayer so that content can be played by video id as well as from a
 * local path. For an id, a background PlayInfoLoader requests play info from a server and sorts
 * the returned qualities into a video map and an audio map. It then picks a definition and a play
 * URL and hands that URL to the platform player, routing ".pcm" sources through a local proxy on
 * drmServerPort. Every platform callback is wrapped by an inner listener that updates playback
 * state and sends analytics requests before forwarding to the caller's listener. setVideoPlayInfo
 * or setOfflineVideoPath must come before prepare or prepareAsync, and a shared Timer runs the
 * heartbeat and seek reports until release cancels it.
 */
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DWMediaPlayer extends MediaPlayer {

    public static final Integer NORMAL_DEFINITION = 10;
    public static final Integer HIGH_DEFINITION = 20;

    /**
     * Passed as the "what" code to the error listener when the local proxy on drmServerPort does
     * not answer. InnerErrorListener leaves this code out of the error reports.
     */
    public static final int MEDIA_ERROR_DRM_LOCAL_SERVER = -15;

    private String apiSecret;
    private Thread playInfoThread;
    private String playKey;
    private String videoId;
    private String userId;
    /**
     * When set, it may replace the play URL after https normalisation and before the data source
     * is set.
     */
    PlayUrlProvider urlProvider;

    private Context context;
    private final String baseUrl = "https://express.play.vendor.example";
    /**
     * playUrl is the URL currently handed to the player, and all log senders strip its query.
     * lastPlayUrl holds the previous URL across a definition change so the source-change log can
     * name both.
     */
    private String playUrl;
    private String lastPlayUrl;

    // 视频播放信息
    private PlayInfo playInfo;
    /**
     * Quality code mapped to its copies, for video and for audio copies. Both maps are null until
     * play info is loaded and are reset to null by clearMediaData, so the next prepare requests
     * play info again. As TreeMaps, firstKey gives the lowest quality code, which is the fallback
     * definition.
     */
    private TreeMap<Integer, VideoCopies> definitionMap;
    private TreeMap<Integer, VideoCopies> audioDefinitionMap;

    /**
     * Set to false at every play info load. When true, playback uses directUrl and the definition
     * maps are skipped.
     */
    private boolean isDirectPlay = false;
    private String directUrl;

    /**
     * Shared by the heartbeat and seek tasks. A java.util.Timer runs its tasks one after another
     * on a single background thread, so every analytics call made from these tasks runs off the
     * caller's thread.
     */
    private Timer timer = new Timer();
    private TimerTask statisticsTask;
    private TimerTask seekTask;

    private boolean paused = false;
    private boolean prepared = false;


    /**
     * Switches several logs to their streaming variants, such as fixed load windows and a
     * video_size of -1. It also stops fetchContentLength from running.
     */
    private boolean isStreaming = false;
    /**
     * The caller's preferred definition, applied over the server's default when play info is
     * parsed.
     */
    private Integer defaultDefinition;

    /**
     * A key inside one copy's play URL map, not a quality code. setBackupPlay sets it, and
     * processOnlinePlay uses it when that copy contains the key.
     */
    private Integer priorityDefinition;

    /**
     * A source that must be played through the local proxy. While it is non-null, prepare and
     * prepareAsync go straight to prepareProxied instead of loading play info.
     */
    private String pendingUrl;

    /**
     * stallCount counts buffering starts that come more than one second after the last seek
     * completion. It is reset by setVideoPlayInfo, and status logs fire on its first and third
     * increments.
     */
    private int bufferingCount = 0;
    private int stallCount = 0;
    private long seekStartTime;
    /**
     * These are boxed so that null means no buffering start or end has been seen yet. The
     * buffering-end handler relies on that.
     */
    private Long bufferStartTime;
    private Long bufferEndTime;
    private long lastSeekCompleteTime;
    private boolean definitionChanging = false;
    /**
     * The last percentage from the buffering callback, from 0 to 100. It feeds every non-streaming
     * load_end_point and the buffered-size estimate.
     */
    private int bufferPercent;
    private String serialHash;
    private String playerId;
    private boolean isLocal = false;
    private long prepareStartTime;
    /**
     * Makes sendErrorReport send at most one report for the lifetime of this player object.
     */
    private boolean errorReported = false;
    private long playInfoStartTime;
    private long playInfoEndTime;
    private int duration;
    private long videoReadyTime;
    private boolean analyticsDisabled = false;
    private long seekFromPosition;
    private long seekToPosition;
    private boolean completed = false;
    private boolean started = false;
    /**
     * The server clock minus the local clock, measured at each play info load. Every analytics
     * timestamp adds it, so timestamps follow the server's time.
     */
    private long serverTimeOffset;
    /**
     * Filled asynchronously by a HEAD request. It stays 0 until that request finishes, and
     * HttpURLConnection reports -1 when the length is unknown.
     */
    private int contentLength;

    private OnDreamWinErrorListener dreamWinErrorListener;

    OnPlayModeListener playModeListener;
    OnHotspotListener hotspotListener;
    OnQAMsgListener qaListener;
    OnSubtitleMsgListener subtitleListener;
    OnAuthMsgListener authListener;
    private OnVisitMsgListener visitListener;
    MediaMode mediaMode;
    private InnerErrorListener innerErrorListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    /**
     * Chooses between super.prepareAsync and super.prepare once the data source is finally set.
     * prepare and prepareAsync set it, and so does setDefinition.
     */
    private boolean asyncPrepare = false;
    /**
     * Set by the error wrapper so that a completion after an error sends no finish or end-of-play
     * report.
     */
    private boolean hasError = false;
    /**
     * Port of the local proxy used for ".pcm" sources. A value of -1 makes prepareProxied do
     * nothing.
     */
    private int drmServerPort;
    private PlayInfoLoader playInfoLoader;
    /**
     * Taken from the last seek target when buffering starts. It is the start point in the seek,
     * stall and end logs.
     */
    private long lastBufferedPosition;
    /**
     * Set only on the asynchronous path of setDataSourceUrl, so video_ready_time is reported only
     * for asynchronous preparation.
     */
    long videoReadyStartTime;

    private final int maxRetry = 2;
    private final int retryLimit = 6;

    boolean useHttps = true;
    String customId = "";
    boolean audioOnly = false;

    /**
     * Registers the no-op listeners straight away, so the analytics wrappers are installed even
     * when the app never sets a listener.
     */
    public DWMediaPlayer() {
        super();
        initDefaultListeners();
    }

    /**
     * Each overridden setter stores the given listener and registers an inner wrapper with the
     * platform player. Calling the setters here means the bookkeeping and analytics in the
     * wrappers run from construction on. A later app call replaces only the stored listener.
     */
    private void initDefaultListeners() {
        OnCompletionListener defaultCompletionListener = new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        };
        setOnCompletionListener(defaultCompletionListener);

        OnInfoListener defaultInfoListener = new OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        };
        setOnInfoListener(defaultInfoListener);

        OnPreparedListener defaultPreparedListener = new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        };
        setOnPreparedListener(defaultPreparedListener);

        OnErrorListener defaultErrorListener = new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        };
        setOnErrorListener(defaultErrorListener);

        OnSeekCompleteListener defaultSeekCompleteListener = new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        };
        setOnSeekCompleteListener(defaultSeekCompleteListener);

        OnBufferingUpdateListener defaultBufferingUpadteListener = new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        };
        setOnBufferingUpdateListener(defaultBufferingUpadteListener);
    }

    /**
     * Cuts the URL at its first '?', so "a/v.mp4?k=1" becomes "a/v.mp4". Strings without a '?' are
     * returned unchanged.
     */
    private String stripQuery(String url) {
        if (url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        } else {
            return url;
        }
    }

    /**
     * Every analytics sender below first returns when analytics are disabled, audio is playing or
     * playback is local. A LinkedHashMap keeps the parameters in insertion order in the query
     * string.
     */
    private void sendPlayAction(String action) {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
            return;
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", userId);
        params.put("", videoId);
        params.put("action", action);
        params.put("data", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-click.vendor.example/flash/playaction?" + HttpUtil.createQueryString(params));
    }

    /**
     * Reports how long it took from prepareStartTime to the first rendered frame. Nothing is sent
     * while the buffered size is still 0, for example before the HEAD request or the first
     * buffering update has arrived.
     */
    private void sendFirstBufferFull() {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
            return;
        }

        if (isStreaming) {
            return;
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", userId);
        params.put("", videoId);
        // This subtraction uses the prepareStartTime recorded by prepareAsync, so a synchronous
        // prepare has no fresh baseline.
        params.put("time", "" + (System.currentTimeMillis() - prepareStartTime));
        if (getBufferedSize() == 0) {
            return;
        }
        params.put("bufferedsize", "" + getBufferedSize());
        params.put("duration", "" + duration);
        params.put("group", "1000");
        params.put("domain", "https://union.vendor.example");
        params.put("data", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-click.vendor.example/flash/firstbufferfull?" + HttpUtil.createQueryString(params));
    }

    /**
     * The share of the file already buffered, in bytes. For example, 2,000,000 bytes at 25% gives
     * 500,000. The long cast keeps contentLength times the percentage from overflowing an int on
     * large files.
     */
    private long getBufferedSize() {
        return (long) contentLength * bufferPercent / 100L;
    }

    /**
     * The callers use status 0 on prepared, 1 on the first stall, 3 on the third stall and 2 on
     * errors. Only status 2 adds the error code and the device model.
     */
    private void sendStatusLog(int status, Integer errorCode) {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
            return;
        }

        if (playUrl == null) {
            return;
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("", getId());
        params.put("VIP", "2");
        params.put("action", "" + status);
        params.put("", stripQuery(playUrl));

        // The bufferPercent parameter is a flag from getStatusFlag for streams, and a value from
        // getBufferPercent for files.
        if (isStreaming) {
            params.put("bufferPercent", "" + getStatusFlag(status));
        } else {
            params.put("bufferPercent", "" + getBufferPercent(status));
        }

        params.put("userID", userId);
        params.put("videoID", videoId);
        params.put("status", "2");
        params.put("data", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");
        if (status == 2) {
            params.put("errorCode", String.valueOf(errorCode));
            params.put("phoneInfo", Build.MODEL);
        }

        HttpUtil.sendAnalyse("https://m-click.vendor.example/playlog.php?" + HttpUtil.createQueryString(params));
    }

    /**
     * Only status 0 gives a non-zero value. The float cast makes the whole expression floating
     * point: 60,000 ms at 50% gives 3,000,000 / 100 / 5000 = 6.0.
     */
    private float getBufferPercent(int status) {
        switch (status) {
            case 0:
                return (float) duration * bufferPercent / 100 / 5000;
            case 1:
                return 0f;
            case 2:
                return 0;
            case 3:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Called from initPlayInfo once the play info response is accepted. A status of 0 reports
     * success. Any other status reports failure with a reason from mapErrorCode, and ready_time
     * measures from prepareStartTime to the end of the play info request.
     */
    private void sendPlayStartLog(int status, String upid) {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
            return;
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("stage", "10");
        params.put("upid", upid);
        params.put("userid", userId);
        params.put("videoid", videoId);
        if (status == 0) {
            params.put("status", "1");
        } else {
            params.put("status", "0");
            params.put("reason", "" + mapErrorCode(status));
        }
        params.put("pl_time", "1");
        params.put("pi_time", "" + (playInfoEndTime - playInfoStartTime));
        params.put("uvid", getUvid());
        params.put("ready_time", "" + (playInfoEndTime - prepareStartTime));
        params.put("time", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
    }

    /**
     * Sent from the prepared wrapper, but only for a first preparation and not after a definition
     * change. If getCurrentPosition throws, for example in an illegal player state, the log is
     * dropped.
     */
    private void sendPlayReadyLog() {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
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
        try {
            params.put("play_position", "" + getCurrentPosition());
        } catch (Exception e) {
            Log.e("sdk", "31" + e.getMessage());
            return;
        }
        if (isStreaming) {
            params.put("load_start_point", "0");
            params.put("load_end_point", "10000");
        } else {
            params.put("load_start_point", "0");
            // Integer milliseconds buffered: 60,000 ms at 50% gives 60,000 × 50 / 100 = 30,000.
            params.put("load_end_point", "" + ((duration * bufferPercent) / 100));
        }
        params.put("pre_adduration", "0");
        params.put("group_test_count", "1");
        params.put("total_test_time", "1");
        params.put("video_duration", "" + duration);
        if (isStreaming) {
            params.put("video_size", "-1");
        } else {
            params.put("video_size", "" + contentLength);
        }
        params.put("page_url", "https://union.vendor.example");
        params.put("uvid", getUvid());
        params.put("ready_time", "" + (videoReadyTime - prepareStartTime));
        params.put("time", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");
        // Non-zero only after an asynchronous data-source preparation, so synchronous prepares
        // omit these two fields.
        if (videoReadyStartTime > 0) {
            params.put("video_ready_time", String.valueOf(System.currentTimeMillis() - videoReadyStartTime));
            params.put("player_type", "0");
        }
        params.put("custom_id", customId);

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params, true));
    }

    /**
     * Sent on each counted stall and gives the position at which playback stalled.
     */
    private void sendPlayPositionLog() {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
            return;
        }

        long playingMs;
        try {
            playingMs = getCurrentPosition();
        } catch (Exception e) {
            Log.e("sdk", "32" + e.getMessage());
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
        params.put("play_position", "" + playingMs);
        params.put("load_start_point", "" + playingMs);
        if (isStreaming) {
            params.put("load_end_point", "" + playingMs);
        } else {
            params.put("load_end_point", "" + ((duration * bufferPercent) / 100));
        }
        params.put("buffer_left", "0");
        params.put("time", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
    }

    /**
     * Sent when buffering ends after a counted stall. The duration check guards the division in
     * buffered_size.
     */
    private void sendBufferLog() {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
            return;
        }

        if (duration == 0) {
            return;
        }

        int playingMs;
        try {
            playingMs = getCurrentPosition();
        } catch (Exception e) {
            Log.e("sdk", "33" + e.getMessage());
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
        params.put("play_position", "" + playingMs);
        long loadEndPoint;
        if (isStreaming) {
            params.put("load_start_point", "" + playingMs);
            // For streams the load window is ten seconds past the last seek target, capped at the
            // duration. For example, 55,000 + 10,000 = 65,000 is reported as 60,000 for a 60,000
            // ms video.
            loadEndPoint = lastBufferedPosition + 10000;
            params.put("load_end_point", "" + (loadEndPoint > duration ? duration : loadEndPoint));
            params.put("buffered_size", "-1");
        } else {
            params.put("load_start_point", "" + playingMs);
            params.put("load_end_point", "" + ((duration * bufferPercent) / 100));
            // Estimates the bytes in five seconds of playback: 6,000,000 bytes × 5000 / 60,000 ms
            // = 500,000.
            params.put("buffered_size", "" + ((long) contentLength * 5000 / duration));
        }
        // Both times are non-null here, because the only caller checks bufferStartTime and has
        // just set bufferEndTime.
        params.put("buffered_time", "" + (bufferEndTime - bufferStartTime));
        params.put("time", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
    }

    /**
     * The flag is set before the position is read, so a failing getCurrentPosition still uses up
     * the single report. Reports made before preparation carry zero positions and status 1, and
     * reports made after it carry status 2.
     */
    private void sendErrorReport(int errCode) {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
            return;
        }

        if (playUrl == null) {
            return;
        }

        if (errorReported) {
            return;
        }

        errorReported = true;

        int playingMs;
        try {
            playingMs = getCurrentPosition();
        } catch (Exception e) {
            Log.e("sdk", "34" + e.getMessage());
            return;
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("stage", "34");
        if (playInfo == null) {
            params.put("upid", "");
        } else {
            params.put("upid", "" + playInfo.getUpid());
        }
        params.put("userid", userId);
        params.put("videoid", videoId);
        if (prepared) {
            params.put("play_url", "" + stripQuery(playUrl));
            params.put("play_position", "" + playingMs);
            if (isStreaming) {
                params.put("load_start_point", "" + playingMs);
                params.put("load_end_point", "" + playingMs);
            } else {
                params.put("load_start_point", "" + playingMs);
                params.put("load_end_point", "" + ((duration * bufferPercent) / 100));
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

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
    }

    /**
     * Type 0 is sent on pause, and type 1 when start follows a pause.
     */
    private void sendTypeLog(int type) {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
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
        params.put("type", "" + type);
        params.put("time", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
    }

    /**
     * Runs from the seek task 900 ms after a seek completes, using the positions recorded in
     * seekTo.
     */
    private void sendSeekLog() {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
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
        params.put("load_start_point", "" + lastBufferedPosition);
        long loadEndPoint;
        if (isStreaming) {
            loadEndPoint = lastBufferedPosition + 10000;
            params.put("load_end_point", "" + (loadEndPoint > duration ? duration : loadEndPoint));
        } else {
            params.put("load_end_point", "" + ((duration * bufferPercent) / 100));
        }
        params.put("time", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
    }

    /**
     * Sent only while a definition change is in progress, after lastPlayUrl has been saved and the
     * new playUrl chosen.
     */
    private void sendSourceChangeLog() {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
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
        params.put("source_url", stripQuery(lastPlayUrl));
        params.put("destination_url", stripQuery(playUrl));
        params.put("time", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
    }

    /**
     * Sent on a natural completion that had no error and was not part of a definition change.
     */
    private void sendPlayEndLog() {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        if (isLocal) {
            return;
        }

        if (playUrl == null) {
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
            Log.e("sdk", "40" + e.getMessage());
            return;
        }
        params.put("load_start_point", "" + lastBufferedPosition);
        long loadEndPoint;
        // For streams the window is ten seconds past the current position. It uses the last seek
        // target instead when the position reads 0, and is capped at the duration.
        if (isStreaming) {
            long currentPosition = getCurrentPosition();
            if (currentPosition != 0) {
                loadEndPoint = currentPosition + 10000;
            } else {
                loadEndPoint = lastBufferedPosition + 10000;
            }
            params.put("load_end_point", "" + (loadEndPoint > duration ? duration : loadEndPoint));
        } else {
            params.put("load_end_point", "" + ((duration * bufferPercent) / 100));
        }
        params.put("video_duration", "" + duration);
        params.put("retry", "0");
        params.put("time", getServerTimeString());
        params.put("random", getRandomNumber());
        params.put("terminal_type", "10");

        HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
    }

    /**
     * The body is wrapped in a try because it runs inside a TimerTask. An exception escaping a
     * TimerTask ends the Timer's thread, which would stop the heartbeat and the seek reports too.
     * Unlike the other senders there is no local check here, because startHeartbeat already
     * refuses to schedule for local playback.
     */
    private void sendHeartbeat() {
        if (analyticsDisabled) {
            return;
        }

        if (audioOnly) {
            return;
        }

        Map<String, String> params;
        try {
            params = new LinkedHashMap<String, String>();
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

            HttpUtil.sendAnalyse("https://m-flare.vendor.example/flash/playlog?" + HttpUtil.createQueryString(params));
        } catch (Exception e) {
            Log.e("sdk", "77" + e.getMessage());
        }
    }

    /**
     * Cancels any earlier task so that only one heartbeat is scheduled. It fires at once and then
     * every 10,000 ms until stopped on completion, stop or release.
     */
    private void startHeartbeat() {
        if (isLocal) {
            return;
        }

        if (statisticsTask != null) {
            statisticsTask.cancel();
        }
        statisticsTask = new TimerTask() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        timer.schedule(statisticsTask, 0, 10000);
    }

    private void stopHeartbeat() {
        if (isLocal) {
            return;
        }

        if (statisticsTask != null) {
            statisticsTask.cancel();
        }
    }

    /**
     * The local clock shifted by the offset measured at the last play info load.
     */
    private String getServerTimeString() {
        return "" + (System.currentTimeMillis() + serverTimeOffset);
    }

    /**
     * A random integer from 0 to 9,999,999, sent with every log.
     */
    private String getRandomNumber() {
        return "" + (int) (Math.random() * Math.pow(10, 7));
    }

    /**
     * Built lazily once per player, from a fixed base-36 prefix, an underscore and a random
     * base-36 suffix. It stays the same across reloads.
     */
    private String getId() {
        if (playerId == null) {
            playerId = Long.toString(40333, 36) + "_"
                    + Long.toString(Math.round(Math.random() * 999999), 36);
        }

        return playerId;
    }

    /**
     * The SHA-1 of the device serial number, computed once and then cached.
     */
    private String getUvid() {
        if (serialHash == null) {
            serialHash = sha1Hex("" + HttpUtil.getSerialNumber());
        }

        return serialHash;
    }

    /**
     * Writes each digest byte as two uppercase hex digits, padding single digits with a leading
     * zero, so the 20-byte digest becomes 40 characters. It uses the platform default charset and
     * returns an empty string when SHA-1 is unavailable.
     */
    private String sha1Hex(String text) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");

            messageDigest.update(text.getBytes());

            byte byteBuffer[] = messageDigest.digest();

            StringBuffer strHexString = new StringBuffer();

            for (int i = 0; i < byteBuffer.length; i++) {
                String hex = Integer.toHexString(0xff & byteBuffer[i]);
                if (hex.length() < 2)
                    strHexString.append(0);
                strHexString.append(hex);
            }

            return strHexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void start() {
        // A start after pause, or after pauseWithoutAnalyse, logs a resume before playback
        // continues.
        if (paused) {
            sendTypeLog(1);
            paused = false;
        }

        restartAfterCompletion();

        super.start();
    }

    /**
     * The completion wrapper stopped the heartbeat and set completed. Starting or seeking
     * afterwards therefore counts as a replay, which restarts the heartbeat and logs it once.
     */
    private void restartAfterCompletion() {
        if (completed) {
            completed = false;
            startHeartbeat();
            sendPlayAction("replay");
        }
    }

    @Override
    public void pause() {
        paused = true;
        sendPlayAction("pause");
        sendTypeLog(0);

        super.pause();
    }

    /**
     * Still sets paused, so the next start sends the resume log even though this pause sent
     * nothing.
     */
    public void pauseWithoutAnalyse() {
        paused = true;
        super.pause();
    }

    /**
     * Records where a seek starts and ends for sendSeekLog. If getCurrentPosition throws, the
     * error is ignored so the seek still reaches the platform player, and seekFromPosition keeps
     * its older value.
     */
    @Override
    public void seekTo(int msec) {
        seekStartTime = System.currentTimeMillis();
        try {
            seekFromPosition = getCurrentPosition();
        } catch (Exception e) {
            // ignore
        }
        seekToPosition = msec;
        super.seekTo(msec);
    }

    /**
     * The app's listener is only stored. The platform player always calls the inner wrapper, which
     * does the bookkeeping and then forwards the call. The other listener setters below follow the
     * same pattern.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
        super.setOnPreparedListener(new InnerPreparedListener());
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
        super.setOnCompletionListener(new InnerCompletionListener());
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingListener = listener;
        super.setOnBufferingUpdateListener(new InnerBufferingListener());
    }

    /**
     * Cancels a pending seek report so that rapid seeks report only the last one. After 900 ms it
     * logs the seek and classes the drag as unbuffered when buffering started within one second of
     * that moment. For example, a buffering start 500 ms earlier gives "unbuffereddrag".
     */
    private void startBufferDragTimer() {
        cancelSeekTask();

        seekTask = new TimerTask() {
            @Override
            public void run() {
                sendSeekLog();
                restartAfterCompletion();
                long seekEndTime = System.currentTimeMillis();
                if (bufferStartTime != null && Math.abs(seekEndTime - bufferStartTime) < 1000) {
                    sendPlayAction("unbuffereddrag");
                } else {
                    sendPlayAction("buffereddrag");
                }
            }
        };
        timer.schedule(seekTask, 900);
    }

    private void cancelSeekTask() {
        if (seekTask != null) {
            seekTask.cancel();
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
        super.setOnSeekCompleteListener(new InnerSeekCompleteListener());
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
        super.setOnInfoListener(new InnerInfoListener());
    }

    /**
     * Keeps a reference to the wrapper as well as the app listener. checkProxyAlive calls the app
     * listener directly, so proxy failures skip the analytics in this wrapper.
     */
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
        innerErrorListener = new InnerErrorListener();
        super.setOnErrorListener(innerErrorListener);
    }

    public void setOnDreamWinErrorListener(OnDreamWinErrorListener listener) {
        this.dreamWinErrorListener = listener;
    }

    public String getVideoTitle() {
        if (playInfo == null) {
            return null;
        }
        return playInfo.getTitle();
    }

    public String getVideoStatusInfo() {
        if (playInfo == null) {
            return null;
        }

        return playInfo.getStatusInfo();
    }

    /**
     * Maps each copy's description to its quality code. Direct play always gives a single entry
     * with code 10, and null is returned before play info is loaded. Entries come in ascending
     * code order, so when two copies share a description the higher code wins.
     */
    public Map<String, Integer> getDefinitions() {
        Map<String, Integer> defs = new HashMap<String, Integer>();
        if (isDirectPlay) {
            defs.put("", 10);
        } else {
            if (definitionMap == null) {
                return null;
            }

            defs = new HashMap<String, Integer>();
            Iterator<Map.Entry<Integer, VideoCopies>> iter = definitionMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, VideoCopies> entry = iter.next();
                defs.put(entry.getValue().getDescription(), entry.getKey());
            }
        }

        return defs;
    }

    /**
     * Returns the keys of the play URL map of the default definition's copy, or of the
     * lowest-coded copy when that definition is missing. It returns null when that copy has no
     * URLs, and it needs playInfo to be loaded.
     */
    private List<Integer> getDefinitionList(TreeMap<Integer, VideoCopies> copyDemo) {
        List<Integer> definitions;
        VideoCopies demo;
        if (copyDemo.containsKey(playInfo.getDefaultDefinition())) {
            demo = copyDemo.get(playInfo.getDefaultDefinition());
            definitions = new ArrayList<Integer>(demo.getPlayUrls().keySet());
            return definitions;
        }

        demo = copyDemo.firstEntry().getValue();
        if (demo == null || demo.getPlayUrls().isEmpty()) {
            Log.e("DWMediaPlayer", "");
            return null;
        }

        definitions = new ArrayList<Integer>(demo.getPlayUrls().keySet());
        return definitions;
    }

    /**
     * Only records the choice. It takes effect the next time processOnlinePlay picks a URL, for
     * example through setDefinition.
     */
    private void switchToDefinition(Integer def) {
        priorityDefinition = def;
    }

    /**
     * Marks a definition change so that the prepared wrapper skips the ready log and the error
     * wrapper skips its reports. It then prepares asynchronously again. Because the maps are still
     * cached, the loader skips the network request and only re-selects the copy for the new
     * default definition.
     */
    public void setDefinition(Context context, int code) throws IOException {
        definitionChanging = true;
        asyncPrepare = true;
        hasError = false;
        pendingUrl = null;
        if (isDirectPlay) {
            setDataSourceUrl(directUrl, false);
        } else {
            if (playInfo != null) {
                playInfo.setDefaultDefinition(code);
            }
            prepareAsync();
        }
    }

    /**
     * Returns the value of the definition error code while no play info has been loaded.
     */
    public int getDefinitionCode() {
        if (playInfo == null) {
            return ErrorCode.PLAY_GET_DEFINITION_ERROR.Value();
        }

        return playInfo.getCurrentDefinition();
    }

    /**
     * The synchronous path joins the loader thread. The loader itself calls super.prepare, so this
     * method returns only after play info has loaded and the platform player is prepared, or the
     * loader has failed and reported the error. An interruption is rethrown as an IOException.
     */
    @Override
    public void prepare() throws IOException {
        asyncPrepare = false;
        if (pendingUrl != null) {
            prepareProxied(false);
            return;
        }

        // Without a video id there is nothing to look up, so the source set earlier by
        // setOfflineVideoPath or setDataSource is prepared directly, with analytics off.
        if (videoId == null) {
            // local play, no other detection.
            isLocal = true;
            Log.i("DWMediaPlayer", "local play.");
            super.prepare();
        } else {
            startPlayInfoThread();
            try {
                playInfoThread.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Resets started and bufferStartTime so that buffering before the first frame is not counted
     * as a stall. It also records the baseline for the readiness timings. The network work then
     * runs on the loader thread, and any failure arrives through the error listeners.
     */
    @Override
    public void prepareAsync() {
        asyncPrepare = true;
        started = false;
        bufferStartTime = null;
        prepareStartTime = System.currentTimeMillis();
        if (pendingUrl != null) {
            try {
                prepareProxied(false);
            } catch (IOException e) {
                Log.e("DWMediaPlayer error", e.getMessage());
            }
            return;
        }

        if (videoId == null) {
            // local play, no other detection.
            isLocal = true;
            Log.i("DWMediaPlayer", "local play.");
            super.prepareAsync();
        } else {
            startPlayInfoThread();
        }
    }

    /**
     * Switches the player to online mode for the given video. The stall counter is reset so that
     * the first and third stall reports start over.
     */
    public void setVideoPlayInfo(String videoId, String userId, String playKey, String apiSecret, Context context) {
        isLocal = false;
        this.videoId = videoId;
        this.userId = userId;
        this.playKey = playKey;
        this.apiSecret = apiSecret;
        this.context = context;
        stallCount = 0;
    }

    /**
     * Marks the playback as local, so every log and the heartbeat are skipped.
     */
    public void setOfflineVideoPath(String videoLocalPath, Context context) throws IOException {
        FileInputStream dis = null;

        isLocal = true;
        this.context = context;

        if (videoLocalPath.endsWith("")) {
            super.setDataSource(videoLocalPath);
        } else if (videoLocalPath.endsWith("")) {
            super.setDataSource(videoLocalPath);
        } else if (videoLocalPath.endsWith("")) {
            super.setDataSource(videoLocalPath);
        } else if (videoLocalPath.endsWith(".pcm")) {
            try {
                dis = new FileInputStream(videoLocalPath);
                File file = new File(videoLocalPath);
                long datalength = file.length();
                if (datalength > 0) {
                    byte[] b = new byte[3];
                    dis.read(b);
                    String headString = new String(b);
                    if ("PCM".equals(headString)) {
                        dis.close();
                        pendingUrl = videoLocalPath;
                    } else {
                        super.setDataSource(videoLocalPath);
                        dis.close();
                    }
                } else {
                    super.setDataSource(videoLocalPath);
                }
            } catch (Exception e) {
                Log.e("DWMedia Player", "" + e);
                if (e instanceof HuodeException) {
                    HuodeException he = (HuodeException) e;
                    notifyError(he.getErrorCode(), he.getDetailMessage(), he.getMessage());
                } else {
                    notifyError(ErrorCode.PLAY_OFFLINE_VIDEO_UNKNOW_ERROR, HttpUtil.getDetailMessage(e), e.getLocalizedMessage());
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        } else {
            Log.e("DWMediaPlayer", "");
        }
    }

    /**
     * Must be set before a proxied source is prepared, and -1 turns the proxy path off.
     */
    public void setDRMServerPort(int drmServerPort) {
        this.drmServerPort = drmServerPort;
    }

    /**
     * Sends a HEAD request on its own thread and reads playUrl when the thread runs. Redirects are
     * not followed, so the length recorded is that of the first response. Errors are ignored, and
     * contentLength keeps its previous value.
     */
    private void fetchContentLength() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(playUrl);
                    HttpURLConnection conn = SSLClient.getUrlConnection(playUrl, url);
                    conn.setRequestMethod("HEAD");
                    conn.setInstanceFollowRedirects(false);
                    conn.connect();
                    contentLength = conn.getContentLength();
                    conn.disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }).start();
    }

    /**
     * Creates a new loader for each preparation. Only the latest loader is kept, so stop and
     * release can stop only that one.
     */
    private void startPlayInfoThread() {
        playInfoLoader = new PlayInfoLoader();
        playInfoThread = new Thread(playInfoLoader);
        playInfoThread.start();
    }

    /**
     * Runs the online setup on a background thread. It loads play info unless both definition maps
     * are already cached, checks that the chosen media mode has copies, picks the map to play and
     * hands its URL to the player. Failures reach the app through notifyError, except after stop
     * has been called.
     */
    private class PlayInfoLoader implements Runnable {
        /**
         * Set by stop() and checked before results are applied and before a data source is set.
         * This keeps a late response from driving a player that was stopped or released.
         */
        private boolean isStop;

        /**
         * Mark time mapped to mark description, sorted by time. It is cleared before each parse.
         */
        TreeMap<Integer, String> hotspotMap = new TreeMap<>();

        @Override
        public void run() {
            try {
                if (definitionMap == null && audioDefinitionMap == null) {
                    Map<String, String> params = HttpUtil.buildPlayParams(videoId, userId,
                            apiSecret, context);
                    // A mode chosen by the app is sent to the server, and without one the mode
                    // defaults to VIDEO.
                    if (mediaMode != null) {
                        params.put("mediatype", String.valueOf(mediaMode.getMode()));
                    } else {
                        mediaMode = MediaMode.VIDEO;
                    }

                    initPlayInfo(params, playKey);

                    if (isDirectPlay) {
                        setDataSourceUrl(directUrl, isStop);
                        return;
                    }

                    switch (mediaMode) {
                        case VIDEO:
                            if (definitionMap.isEmpty()) {
                                throw new HuodeException(ErrorCode.VIDEO_COPY_IS_NULL, "videoCopyDemo is null",
                                        "");
                            }
                            break;
                        case AUDIO:
                            if (audioDefinitionMap.isEmpty()) {
                                throw new HuodeException(ErrorCode.AUDIO_COPY_IS_NULL, "audioCopyDemo is null",
                                        "");
                            }
                            break;
                        case VIDEOAUDIO:
                            if (definitionMap.isEmpty() && audioDefinitionMap.isEmpty()) {
                                throw new HuodeException(ErrorCode.COPY_IS_NULL, "copyDemo is null",
                                        "");
                            }
                            break;
                        default:
                            break;
                    }

                    // Play info is accepted when it is marked normal or has status 2, and rejected
                    // otherwise.
                    if (!playInfo.isNormal() && playInfo.getStatus() != 2) {
                        throw new HuodeException(ErrorCode.PLAYINFO_STATUS_ERROR,
                                "playInfo status is error " + playInfo.isNormal(),
                                "");
                    }
                } else {
                    notifyPlayMode();
                }

                //处理视频播放
                if (mediaMode == MediaMode.VIDEOAUDIO) {
                    if (audioOnly) {
                        if (audioDefinitionMap.isEmpty()) {
                            processOnlinePlay(context, playInfo.getDefaultDefinition(), definitionMap);
                        } else {
                            processOnlinePlay(context, playInfo.getDefaultDefinition(), audioDefinitionMap);
                        }
                    } else {
                        if (definitionMap.isEmpty()) {
                            processOnlinePlay(context, playInfo.getDefaultDefinition(), audioDefinitionMap);
                        } else {
                            processOnlinePlay(context, playInfo.getDefaultDefinition(), definitionMap);
                        }
                    }
                } else {
                    // In the other modes a non-empty audio map always wins, so a video without
                    // audio copies plays its video copies.
                    if (audioDefinitionMap != null && !audioDefinitionMap.isEmpty()) {
                        processOnlinePlay(context, playInfo.getDefaultDefinition(), audioDefinitionMap);
                    } else {
                        processOnlinePlay(context, playInfo.getDefaultDefinition(), definitionMap);
                    }
                }
            } catch (Exception e) {
                if (isStop) {
                    return;
                }
                Log.e("play info error", "" + e);
                if (e instanceof HuodeException) {
                    HuodeException he = (HuodeException) e;
                    notifyError(he.getErrorCode(), he.getDetailMessage(), he.getMessage());
                } else {
                    notifyError(ErrorCode.PLAY_REQUEST_UNKNOW_ERROR, HttpUtil.getDetailMessage(e),
                            e.getLocalizedMessage());
                }
            }
        }

        public void stop() {
            isStop = true;
        }

        /**
         * Fetches the server time first, both to compute serverTimeOffset and to sign the play
         * info request. A JSONException is only logged. Whatever was parsed up to that point is
         * still published at the end, and the caller's emptiness checks then raise the error.
         */
        private void initPlayInfo(Map<String, String> paramsMap, String serialNumber) throws HuodeException {
            isDirectPlay = false;

            PlayInfo info = new PlayInfo();
            TreeMap<Integer, VideoCopies> videoCopies = new TreeMap<Integer, VideoCopies>();
            TreeMap<Integer, VideoCopies> audioCopies = new TreeMap<Integer, VideoCopies>();
            try {
                long serverTimeMs = HttpUtil.getServerTime(useHttps);
                // A stop during the time request returns before any field is published.
                if (isStop) {
                    return;
                }

                serverTimeOffset = serverTimeMs - System.currentTimeMillis();
                playInfoStartTime = System.currentTimeMillis();
                String url = HttpUtil.getUrl("https://p.vendor.example/servlet/app/playinfo", useHttps);
                String playinfo = HttpUtil.getResult(url, paramsMap, serialNumber, serverTimeMs);
                playInfoEndTime = System.currentTimeMillis();
                if (playinfo == null) {
                    throw new HuodeException(ErrorCode.PLAYINFO_RESULT_IS_NULL, "playinfo result is null",
                            "Http Connection Fail.");
                }
                JSONObject data = new JSONObject(playinfo);
                if (data.isNull("response")) {
                    throw new HuodeException(ErrorCode.HTTP_RESPONSE_ERROR, "Http Response Error. " + playinfo,
                            "Http Response Error. " + playinfo);
                }
                JSONObject response = data.getJSONObject("response");
                int result = response.getInt("result");
                if (result == 0) {
                    throw new HuodeException(ErrorCode.REQUEST_FAIL, "Invalid Request. " + playinfo,
                            "Invalid Request. " + playinfo);
                }
                info = new PlayInfo(data);
                // The start log goes out before the deleted-video and auth checks, so rejected
                // videos are logged as well.
                sendPlayStartLog(info.getStatus(), info.getUpid());

                response.getJSONObject("video").optInt("originalplay");
                int videoStatus = response.getJSONObject("video").optInt("status");
                JSONArray questions = response.getJSONObject("video").optJSONArray("questions");

                if (videoStatus == 6) {
                    throw new HuodeException(ErrorCode.VIDEO_IS_DELETED, "video is deleted",
                            "");
                }

                // Authorisation is enforced only when an auth listener is registered. Both enable
                // and freetime being 0 fails the request, and any other combination is passed to
                // the listener.
                if (response.has("authvalidate")) {
                    JSONObject authJson = response.getJSONObject("authvalidate");
                    if (authJson != null) {
                        if (authListener != null) {
                            int authEnable = authJson.optInt("enable");
                            int authFreetime = authJson.optInt("freetime");
                            String authMsg = authJson.optString("message");

                            if (authEnable == 0 && authFreetime == 0) {
                                throw new HuodeException(ErrorCode.AUTH_VERIFY_FAIL, "auth_verify_fail",
                                        "");
                            }

                            authListener.onAuthMsg(authEnable, authFreetime, authMsg);
                        }
                    }
                }

                JSONArray qualities = response.getJSONArray("qualities");
                for (int i = 0; i < qualities.length(); i++) {
                    JSONObject qualityJSONObject = qualities.getJSONObject(i);
                    VideoCopies copy = new VideoCopies(qualityJSONObject, useHttps);
                    String mediatype = qualityJSONObject.optString("mediatype");
                    // Copies with mediatype "2" go to the audio map and all others to the video
                    // map. A repeated quality code replaces the earlier copy.
                    if (mediatype != null && "2".equals(mediatype)) {
                        audioCopies.put(qualityJSONObject.getInt("quality"), copy);
                    } else {
                        videoCopies.put(qualityJSONObject.getInt("quality"), copy);
                    }
                }

                if (hotspotListener != null) {
                    parseHotspots(response);
                }

                if (qaListener != null && questions != null) {
                    qaListener.onQAMessage(questions);
                }

                if (response.has("subtitle")) {
                    JSONObject subtitles = response.getJSONObject("subtitle");
                    if (subtitles != null && !TextUtils.isEmpty(subtitles.toString())) {
                        String subtitleUrl = subtitles.optString("url");
                        String subtitleFont = subtitles.optString("font");
                        int subtitleSize = subtitles.optInt("size");
                        String subtitleColor = subtitles.optString("color");
                        String subtitleSurroundColor = subtitles.optString("surroundColor");
                        double subtitlebottom = subtitles.optDouble("bottom");
                        String subtitleCode = subtitles.optString("code");
                        int subtitleSort = subtitles.optInt("sort");
                        String subtitleName = subtitles.optString("subtitleName");

                        if (subtitleListener != null) {
                            subtitleListener.onSubtitleMsg(subtitleName, subtitleSort, subtitleUrl,
                                    subtitleFont, subtitleSize, subtitleColor, subtitleSurroundColor,
                                    subtitlebottom, subtitleCode);
                        }
                    }
                }
                if (response.has("subtitle2")) {
                    JSONObject subtitles = response.getJSONObject("subtitle2");
                    if (subtitles != null && !TextUtils.isEmpty(subtitles.toString())) {
                        String subtitleUrl = subtitles.optString("url");
                        String subtitleFont = subtitles.optString("font");
                        int subtitleSize = subtitles.optInt("size");
                        String subtitleColor = subtitles.optString("color");
                        String subtitleSurroundColor = subtitles.optString("surroundColor");
                        double subtitlebottom = subtitles.optDouble("bottom");
                        String subtitleCode = subtitles.optString("code");
                        int subtitleSort = subtitles.optInt("sort");
                        String subtitleName = subtitles.optString("subtitleName");

                        if (subtitleListener != null) {
                            subtitleListener.onSecSubtitleMsg(subtitleName, subtitleSort, subtitleUrl,
                                    subtitleFont, subtitleSize, subtitleColor, subtitleSurroundColor,
                                    subtitlebottom, subtitleCode);
                        }
                    }
                }
                if (response.has("defaultSubtitle")) {
                    int defaultSubtitle = response.optInt("defaultSubtitle");
                    if (subtitleListener != null) {
                        subtitleListener.onDefSubtitle(defaultSubtitle);
                    }
                }

                if (response.has("visitor")) {
                    JSONObject visitor = response.getJSONObject("visitor");
                    int visitorAppearTime = visitor.optInt("appearTime");
                    String visitorImageURL = visitor.optString("imageURL");
                    int visitorIsJump = visitor.optInt("isJump");
                    String visitorJumpURL = visitor.optString("jumpURL");
                    String visitorTitle = visitor.optString("title");
                    String visitorId = visitor.optString("visitorId");
                    JSONArray visitorMessageArray = visitor.optJSONArray("visitorMessage");

                    if (visitListener != null) {
                        visitListener.onVisitMsg(visitorAppearTime, visitorImageURL, visitorIsJump,
                                visitorJumpURL, visitorTitle, visitorId, visitorMessageArray);
                    }
                }
            } catch (JSONException e) {
                Log.e("PlayInfo", e.getMessage());
            }
            // The caller's default definition overrides the one the server returned.
            if (defaultDefinition != null) {
                info.setDefaultDefinition(defaultDefinition);
            }
            // The fields are published only after every listener has been called, so the listeners
            // see the previous maps. notifyPlayMode then reports the mode from the new maps.
            playInfo = info;
            definitionMap = videoCopies;
            audioDefinitionMap = audioCopies;
            notifyPlayMode();
        }

        /**
         * A mark without marktime or markdesc throws a JSONException. initPlayInfo catches it, and
         * the questions, subtitle and visitor parts of the response are then skipped.
         */
        private void parseHotspots(JSONObject response) throws JSONException {
            hotspotMap.clear();
            JSONArray videoMarks = response.optJSONArray("videomarks");
            if (videoMarks != null) {
                for (int i = 0; i < videoMarks.length(); i++) {
                    JSONObject markObject = videoMarks.getJSONObject(i);
                    hotspotMap.put(markObject.getInt("marktime"), markObject.getString("markdesc"));
                }
                if (hotspotMap.size() > 0) {
                    hotspotListener.onHotspots(hotspotMap);
                }
            }
        }

        /**
         * Reports VIDEOAUDIO when both maps have copies, VIDEO or AUDIO when only one does, and
         * null when both are empty.
         */
        private void notifyPlayMode() {
            if (playModeListener != null) {
                int videoSize = definitionMap.size();
                int audioSize = audioDefinitionMap.size();
                if (videoSize > 0 && audioSize > 0) {
                    playModeListener.onPlayMode(MediaMode.VIDEOAUDIO);
                } else if (videoSize > 0) {
                    playModeListener.onPlayMode(MediaMode.VIDEO);
                } else if (audioSize > 0) {
                    playModeListener.onPlayMode(MediaMode.AUDIO);
                } else {
                    playModeListener.onPlayMode(null);
                }
            }
        }

        /**
         * Chooses the copy for the requested definition, or the lowest-coded copy when it is
         * missing, and records that definition on playInfo. It then picks a URL from that copy and
         * normalises it. The result goes to the platform player, or to the local proxy for ".pcm"
         * URLs.
         */
        private void processOnlinePlay(Context context, int definition, TreeMap<Integer, VideoCopies> definitionMap) throws IOException {
            if (isStop) {
                return;
            }

            TreeMap<Integer, String> playUrls;
            // Compares by identity, so audioOnly reflects the map the loader actually chose. This
            // overrides whatever setAudioPlay set.
            if (definitionMap == audioDefinitionMap) {
                audioOnly = true;
            } else {
                audioOnly = false;
            }
            if (definitionMap.containsKey(definition)) {
                VideoCopies copy = definitionMap.get(definition);

                playUrls = copy.getPlayUrls();
            } else {
                definition = definitionMap.firstKey();
                VideoCopies demo = definitionMap.firstEntry().getValue();
                if (demo == null || demo.getPlayUrls().isEmpty()) {
                    Log.e("DWMediaPlayer", "");
                    return;
                }
                playUrls = demo.getPlayUrls();
            }

            playInfo.setCurrentDefinition(definition);

            // Saved before playUrl is overwritten so that the source-change log can report the old
            // URL.
            if (definitionChanging) {
                lastPlayUrl = playUrl;
            }
            // The backup key from setBackupPlay wins when the copy has it. Otherwise the lowest
            // key is used, and the version parameter is left off only for status 2.
            if (priorityDefinition != null && playUrls.containsKey(priorityDefinition)) {
                playUrl = playUrls.get(priorityDefinition) + "&version=" + HttpUtil.urlEncode(HttpUtil.SDK_VERSION);
                playInfo.setPriority(priorityDefinition);
            } else {
                if (playInfo.getStatus() == 2) {
                    playUrl = playUrls.firstEntry().getValue();
                } else {
                    playUrl = playUrls.firstEntry().getValue()
                            + "&version=" + HttpUtil.urlEncode(HttpUtil.SDK_VERSION);
                }
                playInfo.setPriority(playUrls.firstEntry().getKey());
            }

            playUrl = HttpUtil.getUrl(playUrl, useHttps);
            playInfo.setPlayUrl(playUrl);

            if (urlProvider != null) {
                playUrl = urlProvider.provideNewUrl(playUrl);
            }

            if (definitionChanging) {
                sendSourceChangeLog();
            }
            if (playUrl.indexOf("") != -1) {
                isStreaming = true;
            }
            if (HttpUtil.LOG_LEVEL == HttpUtil.HttpLogLevel.DETAIL) {
                Log.i("play url", playUrl);
            }

            // URLs containing ".pcm" go through the local proxy. All other URLs are set and
            // prepared directly.
            if (playUrl.indexOf(".pcm") < 0) {
                setDataSourceUrl(playUrl, isStop);
            } else {
                pendingUrl = playUrl;
                prepareProxied(isStop);
            }
        }
    }

    private void prepareProxied(boolean isStop) throws IOException {
        if (drmServerPort == -1) {
            return;
        }

        checkProxyAlive();

        pendingUrl = "http://127.0.0.1:".concat(drmServerPort + "/?")
                .concat("url=").concat(HttpUtil.urlEncode(pendingUrl));
        setDataSourceUrl(pendingUrl, isStop);
    }

    /**
     * Errors are dropped when no error listener of this kind is registered.
     */
    private void notifyError(ErrorCode code, String detailInfo, String msgInfo) {
        if (dreamWinErrorListener == null) {
            return;
        }

        dreamWinErrorListener.onPlayError(new HuodeException(code, detailInfo, msgInfo));
    }

    public void setDefaultDefinition(Integer definition) {
        defaultDefinition = definition;
    }

    /**
     * Stops the loader so that a late play info response cannot set a new data source. It then
     * clears the cached maps so that the next prepare requests play info again.
     */
    @Override
    public void stop() {
        super.stop();
        if (playInfoLoader != null) {
            playInfoLoader.stop();
        }
        clearMediaData();
    }

    public void clearMediaData() {
        prepared = false;
        stopHeartbeat();
        cancelSeekTask();
        pendingUrl = null;
        definitionMap = null;
        audioDefinitionMap = null;
        audioOnly = false;
    }

    /**
     * Does nothing once the loader has been stopped. For files it starts the content-length
     * request first, so the size is usually known by the time buffering is reported.
     */
    private void setDataSourceUrl(String url, boolean isStop) throws IOException {
        if (isStop) {
            return;
        }

        if (!isStreaming) {
            fetchContentLength();
        }

        if (!TextUtils.isEmpty(customId)) {
            if (url.contains("")) {
                if (url.contains("version")) {
                    url = url + URLEncoder.encode("&custom_id=" + URLEncoder.encode(customId));
                }
            } else {
                // Appends custom_id with '&' or '?', depending on whether the URL already has a
                // query. The value is form-encoded, so a space becomes '+'.
                if (url.contains("?")) {
                    url = url + "&custom_id=" + URLEncoder.encode(customId);
                } else {
                    url = url + "?custom_id=" + URLEncoder.encode(customId);
                }
            }
        }
        super.setDataSource(context, Uri.parse(url));
        // The asynchronous path also stamps videoReadyStartTime for the ready log's
        // video_ready_time.
        if (asyncPrepare) {
            videoReadyStartTime = System.currentTimeMillis();
            super.prepareAsync();
        } else {
            super.prepare();
        }
    }

    /**
     * The loader is stopped before the platform player is released so that its thread does not use
     * the released player. Cancelling the timer ends all scheduled reports, and the object must
     * not be used after this.
     */
    @Override
    public void release() {
        if (playInfoLoader != null) {
            playInfoLoader.stop();
        }
        releaseResources();
        super.release();
    }

    private void releaseResources() {
        context = null;
        bufferingListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        seekCompleteListener = null;
        timer.cancel();
    }

    /**
     * Probes the proxy with a GET request and a 5000 ms timeout. When it gets no answer, it calls
     * the app's error listener on this background thread with MEDIA_ERROR_DRM_LOCAL_SERVER and
     * extra -1.
     */
    private void checkProxyAlive() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://127.0.0.1:" + drmServerPort;
                String result = HttpUtil.retrieve(url, 5000, null, HttpUtil.HttpMethod.GET);
                if (result == null) {
                    if (errorListener != null) {
                        errorListener.onError(DWMediaPlayer.this, MEDIA_ERROR_DRM_LOCAL_SERVER, -1);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns 1 only for status 0, the prepared status, and 0 for every other status.
     */
    private int getStatusFlag(int status) {
        switch (status) {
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
     * Maps play info statuses to reason codes: 2 and 10 become 113, 6 and 11 become 114, 7 becomes
     * 115, and all others become 120.
     */
    private int mapErrorCode(int error) {
        switch (error) {
            case 2:
                return 113;
            case 6:
                return 114;
            case 7:
                return 115;
            case 10:
                return 113;
            case 11:
                return 114;
            default:
                return 120;
        }
    }

    public void setHttpsPlay(boolean isHttps) {
        // Takes effect at the next play info load, where it controls the server time request, the
        // play info URL, the copies' URLs and the final play URL.
        useHttps = isHttps;
    }

    /**
     * Takes the URL keys of the default copy from the map now in use. A backup request picks the
     * second key and does nothing when the copy has only one. A non-backup request picks the first
     * key. Only the choice is recorded, and it applies the next time a URL is picked.
     */
    public void setBackupPlay(boolean isBackup) {
        TreeMap<Integer, VideoCopies> copyDemos;
        if (audioOnly) {
            copyDemos = audioDefinitionMap;
        } else {
            copyDemos = definitionMap;
        }
        if (copyDemos == null) {
            return;
        }

        List<Integer> defns = getDefinitionList(copyDemos);
        if (defns == null) {
            return;
        }

        if (isBackup) {
            if (defns.size() > 1) {
                switchToDefinition(defns.get(1));
            }
        } else {
            switchToDefinition(defns.get(0));
        }
    }

    /**
     * Returns play info only after the player has reported preparation, and null before that or
     * after stop.
     */
    public PlayInfo getPlayInfo() {
        if (prepared) {
            return playInfo;
        }

        return null;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    //播放模式
    public DWMediaPlayer setDefaultPlayMode(MediaMode mediaMode, OnPlayModeListener playModeListener) {
        // The mode is sent with the next play info request and decides which definition map must
        // be non-empty. The listener also fires again when cached play info is reused.
        this.mediaMode = mediaMode;
        this.playModeListener = playModeListener;
        return this;
    }

    //设置播放为音频播放
    public DWMediaPlayer setAudioPlay(boolean audio) {
        // Read when the loader chooses a map in VIDEOAUDIO mode. processOnlinePlay then overwrites
        // it with whether the audio map was chosen.
        audioOnly = audio;
        return this;
    }

    //设置视频打点监听
    public void setOnHotspotListener(OnHotspotListener hotspotListener) {
        // This listener and the ones below are called while play info is parsed, so they must be
        // set before prepare or prepareAsync.
        this.hotspotListener = hotspotListener;
    }

    //问答监听
    public void setOnQAMsgListener(OnQAMsgListener qaListener) {
        this.qaListener = qaListener;
    }

    //设置字幕监听
    public void setOnSubtitleMsgListener(OnSubtitleMsgListener subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    public void setOnAuthMsgListener(OnAuthMsgListener authListener) {
        this.authListener = authListener;
    }

    public void setOnVisitMsgListener(OnVisitMsgListener onvisitmsgListener) {
        this.visitListener = onvisitmsgListener;
    }

    /**
     * Errors during a definition change are forwarded without being reported and without setting
     * hasError. Codes -38, -10, -11, -12 and the proxy code are not reported. Every error still
     * reaches the app listener, and its return value is passed back to the platform player.
     */
    private class InnerErrorListener implements OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            if (!definitionChanging) {
                if (what != -38 && what != MEDIA_ERROR_DRM_LOCAL_SERVER) {
                    switch (what) {
                        case -12:
                        case -11:
                        case -10:
                            break;
                        default:
                            sendStatusLog(2, extra);
                            sendErrorReport(extra);
                            break;
                    }
                }
                hasError = true;
            }
            if (errorListener == null) {
                return false;
            }
            return errorListener.onError(mediaPlayer, what, extra);
        }
    }

    /**
     * Drives the first-frame log and the stall statistics. Buffering before the first rendered
     * frame is ignored.
     */
    private class InnerInfoListener implements OnInfoListener {
        private void handleInfo(MediaPlayer mediaPlayer, int what, int extra) {
            switch (what) {
                case MEDIA_INFO_VIDEO_RENDERING_START:
                    started = true;
                    sendFirstBufferFull();
                    break;
                case MEDIA_INFO_BUFFERING_START:
                    if (!started) {
                        break;
                    }
                    bufferingCount++;
                    bufferStartTime = System.currentTimeMillis();
                    lastBufferedPosition = seekToPosition;
                    // Buffering within one second of a seek completion counts as seek buffering
                    // and not as a stall. For example, a seek completing at 10,000 ms with
                    // buffering at 10,400 ms gives 400 ms, so no stall is counted.
                    if ((bufferStartTime - lastSeekCompleteTime) > 1000) {
                        stallCount++;
                        sendPlayPositionLog();
                        switch (stallCount) {
                            case 1:
                                sendStatusLog(1, null);
                                break;
                            case 3:
                                sendStatusLog(3, null);
                                break;
                        }
                    }
                    break;
                case MEDIA_INFO_BUFFERING_END:
                    if (!started) {
                        break;
                    }
                    if (bufferStartTime == null) {
                        return;
                    }
                    // A buffering end within one second of the previous one is ignored, so a burst
                    // of end events gives one buffer log.
                    if (bufferEndTime != null && System.currentTimeMillis() - bufferEndTime < 1000) {
                        return;
                    }
                    bufferEndTime = System.currentTimeMillis();
                    if ((bufferStartTime - lastSeekCompleteTime) > 1000) {
                        sendBufferLog();
                    }
                    break;
            }
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

            handleInfo(mediaPlayer, what, extra);

            if (infoListener == null) {
                return false;
            }
            return infoListener.onInfo(mediaPlayer, what, extra);
        }
    }

    private class InnerSeekCompleteListener implements OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            // Starts the delayed seek report and stamps the completion time that separates seek
            // buffering from stalls.
            startBufferDragTimer();
            lastSeekCompleteTime = System.currentTimeMillis();
            if (seekCompleteListener == null) {
                return;
            }
            seekCompleteListener.onSeekComplete(mediaPlayer);
        }
    }

    private class InnerBufferingListener implements OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            // Kept for the buffered-size and load-window estimates in the logs.
            bufferPercent = percent;
            if (bufferingListener == null) {
                return;
            }
            bufferingListener.onBufferingUpdate(mediaPlayer, percent);
        }
    }

    private class InnerCompletionListener implements OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // The heartbeat stops on every completion. The finish report and the completed flag
            // depend on an app completion listener being registered, and the constructor installs
            // a no-op one, so they run unless null is passed in.
            stopHeartbeat();
            if (completionListener == null) {
                return;
            }
            if (!completed && !hasError) {
                if (!definitionChanging) {
                    sendPlayAction("finish");
                    sendPlayEndLog();
                }
                completed = true;
            }
            completionListener.onCompletion(DWMediaPlayer.this);
        }
    }

    /**
     * Resets the error and completion flags and reads the duration that the logs use. It sends the
     * prepared status log and sends the ready log only for a first preparation. Clearing
     * definitionChanging here ends the definition change before the heartbeat starts and the app's
     * listener is told.
     */
    private class InnerPreparedListener implements OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            prepared = true;
            completed = false;
            hasError = false;
            duration = getDuration();
            videoReadyTime = System.currentTimeMillis();
            sendStatusLog(0, null);
            if (!definitionChanging) {
                sendPlayReadyLog();
            }
            definitionChanging = false;

            startHeartbeat();
            if (preparedListener == null) {
                return;
            }
            preparedListener.onPrepared(mediaPlayer);
        }
    }
}
