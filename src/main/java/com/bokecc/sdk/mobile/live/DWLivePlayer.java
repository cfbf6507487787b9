/*
 * Extends the IjkMediaPlayer to keep live playback near the live edge and to report playback
 * statistics. start() launches a once-per-second timer task that changes playback speed according
 * to the buffered audio duration, reloads the stream when too much is buffered, and sends a
 * heartbeat every ten playing ticks; pause() and stop() cancel it. The listener setters wrap the
 * caller's listeners, so prepare, error and info events first update shared flags (prepared,
 * errorPending, bufferingCount) that the timer reads. While an error stays pending, the timer
 * starts a background DNS check; if it succeeds, video restarts on the last surface given to
 * setSurface.
 */
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.util.DnsQueryServer;
import com.bokecc.sdk.mobile.live.util.LogUtil;
import com.bokecc.sdk.mobile.live.util.NetworkUtils;
import com.bokecc.sdk.mobile.live.util.ReportHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DWLivePlayer extends IjkMediaPlayer {
    /**
     * Sum of getDropFrameRate() samples since the last heartbeat; it is divided by 10 to report an
     * average.
     */
    private float dropFrameSum;
    /**
     * Count of MEDIA_INFO_BUFFERING_END events since the last heartbeat, sent as the block field
     * and reset after each heartbeat.
     */
    private int bufferingCount = 0;
    /**
     * Non-null only while the speed loop runs; startSpeedControl checks it to avoid starting a
     * second loop.
     */
    private Timer speedControlTimer;
    private TimerTask speedControlTask;
    /**
     * Must be set through initStatisticsParams before a heartbeat or report fires, because the
     * report code reads it without a null check.
     */
    private Map<String, String> statisticsParams;
    private Context context;
    /**
     * Cleared once a login and play report pair has been sent, so later prepares and errors do not
     * send the pair again.
     */
    private boolean firstPlay;
    /**
     * Number of playing timer ticks since the last heartbeat.
     */
    private int heartbeatCount;
    /**
     * Set false by prepareAsync and true by the prepared wrapper, so the error wrapper can tell a
     * failure that happened before the stream ever prepared.
     */
    private boolean prepared;
    /**
     * Tick counter of the speed loop rather than a count of errors: it cycles from 0 to 5, and the
     * network check runs on the tick that finds it at 5.
     */
    private int errorCount;
    /**
     * Set by an error with code -10000 and cleared when video rendering starts; while set, the
     * timer keeps running even when not playing, and it triggers the recovery checks.
     */
    private boolean errorPending;
    /**
     * Last surface passed to setSurface; resetVideo restarts only when one is known.
     */
    private Surface surface;

    public DWLivePlayer(Context context) {
        this.context = context;
        initListeners();
    }

    public void setFirstPlay(boolean firstPlay) {
        this.firstPlay = firstPlay;
    }

    /**
     * Installs no-op listeners through the overridden setters, so the wrappers' bookkeeping runs
     * even if the caller never sets its own listeners.
     */
    private void initListeners() {
        // 注册监听器
        setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
            }
        });
        setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                return false;
            }
        });
        setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                return false;
            }
        });
    }

    @Override
    public void start() {
        // errorCount is reset so that the first network check comes about five seconds after
        // start. A delay time of 0 selects the low-delay thresholds, and null room info falls back
        // to normal mode. If super.start() throws IllegalStateException, the speed loop is not
        // started.
        try {
            super.start();
            errorCount = 0;
            RoomInfo roomInfo = DWLive.getInstance().getRoomInfo();
            // 低延时
            if (roomInfo != null && roomInfo.getDelayTime() == 0) {
                LogHelper.getInstance().writeLog("开始播放视频——低延迟模式");
                startSpeedControl(true);
            } else {// 普通模式
                LogHelper.getInstance().writeLog("开始播放视频——普通模式");
                startSpeedControl(false);
            }
        } catch (IllegalStateException e) {
            Log.e("DWLivePlayer", "Catch IllegalStateException, When Call DWLivePlayer Start");
        }
    }

    @Override
    public void pause() {
        try {
            super.pause();
            // 停止调速
            stopSpeedControl();
        } catch (IllegalStateException e) {
            Log.e("DWLivePlayer", "Catch IllegalStateException, When Call DWLivePlayer Pause");
        }
    }

    @Override
    public void stop() {
        try {
            super.stop();
            LogHelper.getInstance().writeLog("player Stop, do stopSpeedControlTimer");
            // 停止调速
            stopSpeedControl();
        } catch (IllegalStateException e) {
            Log.e("DWLivePlayer", "Catch IllegalStateException, When Call DWLivePlayer Stop");
        }
    }

    /**
     * Returns early when a loop is already running, so repeated start() calls keep the first loop
     * and its lowDelay mode. The first tick runs after 100 ms, then one runs every second.
     */
    private void startSpeedControl(final boolean lowDelay) {
        if (speedControlTimer != null) {
            return;
        }
        int checkInterval = 1;
        heartbeatCount = 0;
        bufferingCount = 0;
        // 创建计时器 并 启动
        speedControlTimer = new Timer("speed-control-timer");
        speedControlTask = new TimerTask() {
            @Override
            public void run() {
                adjustSpeed(lowDelay);
                // 判断是否发生了播放错误,进行网络状态检测，继而进一步处理
                if (errorCount >= 5) {
                    if (errorPending) {
                        Log.e("DWLivePlayer", "检测到播放出错且未恢复，将在检测网络状态后，尝试进行重连.");
                        LogHelper.getInstance().writeLog("检测到播放出错且未恢复，将在检测网络状态后，尝试进行重连.");
                        new NetworkCheckTask(context).execute();
                    }
                    errorCount = 0;
                } else {
                    errorCount++;
                }
            }
        };// 定时器时间间隔 1s
        speedControlTimer.schedule(speedControlTask, 100, 1000 * checkInterval);
    }

    /**
     * Cancelling from inside the running task, as adjustSpeed does, lets the current run finish
     * and stops later ones. Both fields are nulled so that a later startSpeedControl builds a
     * fresh timer.
     */
    private void stopSpeedControl() {
        if (speedControlTask != null) {
            speedControlTask.cancel();
            speedControlTask = null;
        }
        if (speedControlTimer != null) {
            speedControlTimer.cancel();
            speedControlTimer = null;
        }
    }

    private void adjustSpeed(boolean lowDelay) {
        if (isPlaying()) {
            // The report goes out on the eleventh playing tick after a reset. Ten ticks raise
            // heartbeatCount to 10 and add ten drop-rate samples, so vdrop is their truncated
            // average; for example, samples summing 37.5 give "3". After that, a report follows
            // every ten playing ticks.
            if (heartbeatCount >= 10 && NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("userid", statisticsParams.get("userid"));
                map.put("roomid", statisticsParams.get("roomid"));
                map.put("liveid", statisticsParams.get("liveid"));
                map.put("upid", statisticsParams.get("upid"));
                map.put("viewerid", statisticsParams.get("viewerid"));
                map.put("vdrop", ((int) (dropFrameSum / 10)) + "");
                map.put("avgbytes", "-1");
                map.put("block", bufferingCount + "");
                ReportHelper.sendLivePlayHeartBeat(map);
                bufferingCount = 0;
                heartbeatCount = 0;
                dropFrameSum = 0;
            }
            heartbeatCount++;
            dropFrameSum += getDropFrameRate();
        }

        // Milliseconds of buffered audio, matching the thresholds below, where 1000 * 5 is five
        // seconds.
        long cachedDuration = getAudioCachedDuration(); //audio缓冲

        // 低延时直播
        if (isPlaying()) {
            // Low-delay bands: above 5000 ms plays at 1.5x, above 500 up to 5000 ms at 1.2x, and
            // otherwise at 1.0x; for example, 3000 ms gives 1.2x. The getSpeed comparison skips
            // setSpeed when the rate already matches.
            if (lowDelay) {
                // Above ten seconds the stream is restarted, and the speed branch below still runs
                // in the same tick, setting 1.5x.
                if (cachedDuration > 1000 * 10) {
                    Log.e("DWLivePlayer", "LOWDELAY_CACHE_TIME_TOO_MUCH RELOAD VIDEO");
                    LogHelper.getInstance().writeLog("LOWDELAY_CACHE_TIME_TOO_MUCH RELOAD VIDEO");
                    resetVideo();
                }
                if (cachedDuration > 1000 * 5 && getSpeed(1.0f) != 1.5f) {
                    setSpeed(1.5f);// 5s
                } else if (cachedDuration > 500 && cachedDuration <= 1000 * 5 && getSpeed(1.0f) != 1.2f) {
                    setSpeed(1.2f);
                } else if (cachedDuration <= 500 && getSpeed(1.0f) != 1.0f) {
                    setSpeed(1.0f);
                }
            } else { // 普通模式
                // Normal mode has the same upper bands, but the 1.0x band reaches 2500 ms: 2000 ms
                // buffered plays at normal speed here but at 1.2x in low-delay mode.
                if (cachedDuration > 1000 * 10) {
                    Log.e("DWLivePlayer", "NORMAL_CACHE_TIME_TOO_MUCH RELOAD VIDEO");
                    LogHelper.getInstance().writeLog("NORMAL_CACHE_TIME_TOO_MUCH RELOAD VIDEO");
                    resetVideo();
                }
                if (cachedDuration > 1000 * 5 && getSpeed(1.0f) != 1.5f) {
                    setSpeed(1.5f);
                } else if (cachedDuration > 1000 * 2.5 && cachedDuration <= 1000 * 5 && getSpeed(1.0f) != 1.2f) {
                    setSpeed(1.2f);
                } else if (cachedDuration <= 1000 * 2.5 && getSpeed(1.0f) != 1.0f) {
                    setSpeed(1.0f);
                }
            }
        } else if (!errorPending) {
            // The timer stops itself once playback is no longer playing and no error is pending.
            // Only a later start() creates a new one.
            stopSpeedControl();
        }
    }

    public void initStatisticsParams(Map<String, String> params) {
        statisticsParams = params;
    }

    /**
     * Restarts through DWLive with the stored surface; without a surface nothing happens, and a
     * DWLiveException is only printed.
     */
    private void resetVideo() {
        Log.e("DWLivePlayer", "DWLivePlayer resetVideo...");
        if (surface != null) {
            try {
                DWLive.getInstance().restartVideo(surface);
            } catch (DWLiveException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void prepareAsync() {
        // Cleared before each prepare, so an error that arrives before onPrepared counts as a
        // failed first play.
        prepared = false;
        super.prepareAsync();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {// 使用装饰器模式
        // Each setter wraps the given listener, so this class's bookkeeping runs before the
        // caller's listener on every event.
        super.setOnPreparedListener(new PreparedListenerWrapper(listener));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        super.setOnErrorListener(new ErrorListenerWrapper(listener));
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        super.setOnInfoListener(new InfoListenerWrapper(listener));
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        super.setSurface(surface);
    }

    private class PreparedListenerWrapper implements OnPreparedListener {
        private OnPreparedListener mOnPreparedListener;

        PreparedListenerWrapper(OnPreparedListener l) {
            mOnPreparedListener = l;
        }

        /**
         * Marks the player prepared before calling the caller's listener. It then sends a login
         * report and a play report with result 0 on a new thread, keeping network I/O off the
         * callback thread.
         */
        public void onPrepared(IMediaPlayer mp) {
            prepared = true;
            mOnPreparedListener.onPrepared(mp);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (firstPlay && NetworkUtils.isNetworkAvailable(context)) {
                        Map<String, String> map = new LinkedHashMap<String, String>();
                        map.put("userid", statisticsParams.get("userid"));
                        map.put("roomid", statisticsParams.get("roomid"));
                        map.put("liveid", statisticsParams.get("liveid"));
                        map.put("upid", statisticsParams.get("upid"));
                        map.put("viewerid", statisticsParams.get("viewerid"));
                        ReportHelper.sendLiveLoginReport(map);
                        map = new LinkedHashMap<String, String>();
                        map.put("userid", statisticsParams.get("userid"));
                        map.put("roomid", statisticsParams.get("roomid"));
                        map.put("liveid", statisticsParams.get("liveid"));
                        map.put("upid", statisticsParams.get("upid"));
                        map.put("viewerid", statisticsParams.get("viewerid"));
                        map.put("result", "0");
                        ReportHelper.sendLivePlayReport(map);
                        firstPlay = false;
                    }
                }
            }).start();
        }
    }

    private class ErrorListenerWrapper implements OnErrorListener {
        private OnErrorListener mOnErrorListener;

        ErrorListenerWrapper(OnErrorListener l) {
            mOnErrorListener = l;
        }

        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtil.e("DWLivePlayer", "Player:onError what :" + what + " extra:" + extra);
            if (context != null) {
                // Only code -10000 marks an error pending; other codes are only logged and passed
                // on. If the first play never prepared, a login report and a play report with
                // result 1 are sent, and firstPlay is cleared at once so the prepared path will
                // not also report success.
                if (what == -10000) {
                    errorPending = true;
                    LogUtil.e("DWLivePlayer", "read frame error, maybe need reload video");
                    LogHelper.getInstance().writeLog("read frame error, maybe need reload video");
                    if (NetworkUtils.isNetworkAvailable(context) && !prepared && firstPlay) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> map = new LinkedHashMap<String, String>();
                                map.put("userid", statisticsParams.get("userid"));
                                map.put("roomid", statisticsParams.get("roomid"));
                                map.put("liveid", statisticsParams.get("liveid"));
                                map.put("upid", statisticsParams.get("upid"));
                                map.put("viewerid", statisticsParams.get("viewerid"));
                                ReportHelper.sendLiveLoginReport(map);
                                map = new LinkedHashMap<String, String>();
                                map.put("userid", statisticsParams.get("userid"));
                                map.put("roomid", statisticsParams.get("roomid"));
                                map.put("liveid", statisticsParams.get("liveid"));
                                map.put("upid", statisticsParams.get("upid"));
                                map.put("viewerid", statisticsParams.get("viewerid"));
                                map.put("result", "1");
                                ReportHelper.sendLivePlayReport(map);
                            }
                        }).start();
                        firstPlay = false;
                    }
                }
            } else {
                Log.i("DWLivePlayer", "no network, not reload video");
            }
            // The caller's listener decides the return value, which is passed back unchanged.
            return mOnErrorListener.onError(mp, what, extra);
        }
    }

    private class InfoListenerWrapper implements OnInfoListener {
        private OnInfoListener mOnInfoListener;

        InfoListenerWrapper(OnInfoListener l) {
            mOnInfoListener = l;
        }

        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // BUFFERING_END counts a stall for the next heartbeat. RENDERING_START clears
            // errorPending, which ends recovery checks and lets the timer stop itself once
            // playback halts.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    LogHelper.getInstance().writeLog("MEDIA_INFO_BUFFERING_START");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    LogHelper.getInstance().writeLog("MEDIA_INFO_VIDEO_RENDERING_START");
                    errorPending = false;
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // 统计卡顿
                    bufferingCount++;
                    LogHelper.getInstance().writeLog("MEDIA_INFO_BUFFERING_END");
                    break;
            }
            return mOnInfoListener.onInfo(mp, what, extra);
        }
    }

    /**
     * Runs a DNS lookup on a background thread, then on the main thread restarts video only if the
     * lookup succeeded and the device still reports a network connection; otherwise it only logs.
     */
    private class NetworkCheckTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;

        public NetworkCheckTask(Context context) {
            // Keeps the application context so that the task does not hold on to the caller's
            // context.
            this.context = context.getApplicationContext();
        }

        @Override
        protected void onPostExecute(Boolean reachable) {
            handleCheckResult(reachable);
        }

        protected void handleCheckResult(Boolean reachable) {
            if (!reachable) {
                // 网络不通畅，仅记录日志
                LogHelper.getInstance().writeLog("检测到当前网络不是很通畅....");
            } else if (NetworkUtils.isNetworkAvailable(context)) {
                resetVideo();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return resolveDns(params);
        }

        protected Boolean resolveDns(Void... params) {
            DnsQueryServer dnsQueryServer = DnsQueryServer.create(context);
            // 3000 is passed as the lookup's timeout argument; handleCheckResult treats true as
            // reachable.
            return dnsQueryServer.resolve("www.live-video.example", 3000);
        }
    }
}
