/*
 * Wraps the ijk media player for replay playback so that playback events feed statistics reports.
 * The constructor installs no-op prepared, info and error listeners through the overridden
 * setters, and each later setter wraps the caller's listener the same way. The wrappers record
 * state, such as the prepared flag and the stall count, before they forward each event. start
 * launches a timer that sends a heartbeat about every ten seconds of playback and stops itself
 * once the player is no longer playing. initStatisticsParams must supply userid, roomid and
 * recordid before any report is built, because every report reads them from that map.
 */
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.util.NetworkUtils;
import com.bokecc.sdk.mobile.live.util.ReportHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频回放播放器
 */
public class DWReplayPlayer extends IjkMediaPlayer {
	private Context context;
	/**
	 * Gates the one-time login and play reports; the error wrapper clears it after reporting a
	 * failed start.
	 */
	private boolean firstPlay; // 是否第一次播放
	/**
	 * prepareAsync sets this false and the prepared wrapper sets it true; an error counts as a
	 * failed first play only while it is false.
	 */
	private boolean prepared; // 是否准备完毕
	private Map<String, String> statisticsParams; // 统计信息参数
	/**
	 * Incremented for each buffering-end event and reset by startSpeedTimer, prepareAsync and each
	 * heartbeat, so a heartbeat carries the stalls since the previous one.
	 */
	private int blockCount = 0; // 卡顿次数

	private Timer speedTimer;
	private TimerTask speedTask;
	/**
	 * Ticks since the timer was created or since the last heartbeat.
	 */
	private int tickCount; // 计时器计时次数
	private float totalDropFrameRate; // 总掉帧率

	private Surface surface;

	public DWReplayPlayer(Context context) {
		super();
		this.context = context;
		// Going through the overridden setters puts the wrappers in place even if the caller never
		// sets its own listeners.
		setupListeners();
	}

	public void setFirstPlay(boolean firstPlay) {
		this.firstPlay = firstPlay;
	}

	// 设置默认监听，经由包装类统计上报
	private void setupListeners() {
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
		try {
			// If the underlying start throws, the timer is not started and the exception is only
			// logged, not rethrown.
			super.start();
			startSpeedTimer();
		} catch (IllegalStateException e) {
			Log.e("DWLivePlayer",
					"Catch IllegalStateException, When Call DWReplayPlayer Start");
		}
	}

	@Override
	public void pause() {
		try {
			super.pause();
			// Stopping the timer ends heartbeats while paused; the next start creates a fresh
			// timer with both counters reset.
			stopSpeedTimer();
		} catch (IllegalStateException e) {
			Log.e("DWLivePlayer",
					"Catch IllegalStateException, When Call DWReplayPlayer Pause");
		}
	}

	@Override
	public void stop() {
		try {
			super.stop();
			stopSpeedTimer();
		} catch (IllegalStateException e) {
			Log.e("DWLivePlayer",
					"Catch IllegalStateException, When Call DWReplayPlayer Stop");
		}
	}

	/**
	 * Shares its lock with stopSpeedTimer and the stop check in onSpeedTick. It returns early when
	 * a timer already exists, and then the counters are left untouched.
	 */
	private synchronized void startSpeedTimer() {
		if (speedTimer != null) {
			return;
		}
		tickCount = 0;
		blockCount = 0;

		speedTimer = new Timer("speed-control-timer");
		speedTask = new TimerTask() {
			@Override
			public void run() {
				onSpeedTick();
			}
		};
		// The first tick comes after 100 ms and the rest every 1000 ms, on the timer's own thread.
		speedTimer.schedule(speedTask, 100, 1000);
	}

	private synchronized void stopSpeedTimer() {
		if (speedTask != null) {
			speedTask.cancel();
			speedTask = null;
		}
		if (speedTimer != null) {
			speedTimer.cancel();
			speedTimer = null;
		}
	}

	/**
	 * tickCount starts at 0 and is incremented after the check, so the first heartbeat goes on the
	 * eleventh tick, about 10.1 s after start. The reset to 0 followed by the increment leaves 1,
	 * so later heartbeats come every ten ticks. Without network the count keeps growing, and the
	 * heartbeat goes on the first tick that finds the network available.
	 */
	private void onSpeedTick() {
		if (isPlaying()) {
			// 10s上报一次
			if (tickCount >= 10 && NetworkUtils.isNetworkAvailable(context)) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("userid", statisticsParams.get("userid"));
				params.put("roomid", statisticsParams.get("roomid"));
				params.put("recordid", statisticsParams.get("recordid"));
				// viewerid and upid are sent as fixed literal values, not read from
				// statisticsParams.
				params.put("viewerid", "viewerid");
				params.put("upid", "upid");
				params.put("vdrop", getDropFrameRate() + "");
				params.put("avgbytes", "-1");
				params.put("block", blockCount + "");
				ReportHelper.sendReplayPlayHeartBeat(params);

				blockCount = 0;
				tickCount = 0;
			}

			tickCount++;
			totalDropFrameRate += getDropFrameRate();
		} else {
			// Re-checks isPlaying while holding the lock that startSpeedTimer also takes, then
			// cancels the timer; stopSpeedTimer's own synchronized re-entry is allowed.
			synchronized (this) {
				if (!isPlaying()) {
					stopSpeedTimer();
				}
			}
		}
	}

	/**
	 * Only the stall count is reset; statisticsParams is kept.
	 */
	public void resetStatisticsParams() {
		blockCount = 0;
	}

	/**
	 * The map is stored by reference, and userid, roomid and recordid are read from it each time a
	 * report is built.
	 */
	public void initStatisticsParams(Map<String, String> params) {
		statisticsParams = params;
	}

	@Override
	public void prepareAsync() {
		// Clearing prepared before the new prepare lets an error that arrives before the next
		// prepared callback count as a failed first play.
		resetStatisticsParams();
		prepared = false;
		super.prepareAsync();
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener _listener) {
		// Each listener passed here is wrapped, so replacing a listener keeps the statistics hooks
		// in place.
		super.setOnPreparedListener(new PreparedListenerWrapper(_listener));
	}

	@Override
	public void setOnErrorListener(OnErrorListener _listener) {
		super.setOnErrorListener(new ErrorListenerWrapper(_listener));
	}

	@Override
	public void setOnInfoListener(OnInfoListener _listener) {
		super.setOnInfoListener(new InfoListenerWrapper(_listener));
	}

	/**
	 * 保存回放页使用的surface
	 * @param surface
	 */
	@Override
	public void setSurface(Surface surface) {
		this.surface = surface;
		super.setSurface(surface);
	}

	private class PreparedListenerWrapper implements OnPreparedListener {

		private OnPreparedListener mOnPreparedListener;

		PreparedListenerWrapper(OnPreparedListener _listener) {
			mOnPreparedListener = _listener;
		}

		public void onPrepared(IMediaPlayer mp) {
			// Set before forwarding, so the flag is already true inside the caller's own callback.
			// The login report and the play report with result "0" are sent on a new thread, and
			// only when firstPlay is set and the network is available.
			prepared = true;
			mOnPreparedListener.onPrepared(mp);

			// 请求登录记录上报
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (firstPlay
							&& NetworkUtils.isNetworkAvailable(context)) {
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("userid", statisticsParams.get("userid"));
						params.put("roomid", statisticsParams.get("roomid"));
						params.put("recordid", statisticsParams.get("recordid"));
						params.put("viewerid", "viewerid");
						params.put("upid", "upid");
						ReportHelper.sendReplayLoginReport(params);

						Map<String, String> params1 = new LinkedHashMap<String, String>();
						params1.put("userid", statisticsParams.get("userid"));
						params1.put("roomid", statisticsParams.get("roomid"));
						params1.put("recordid", statisticsParams.get("recordid"));
						params1.put("upid", "upid");
						params1.put("viewerid", "viewerid");
						params1.put("result", "0");
						ReportHelper.sendReplayPlayReport(params1);
					}
				}
			}).start();
		}
	}

	private class ErrorListenerWrapper implements OnErrorListener {

		private OnErrorListener mOnErrorListener;

		ErrorListenerWrapper(OnErrorListener _listener) {
			mOnErrorListener = _listener;
		}

		@Override
		public boolean onError(final IMediaPlayer mp, int what, int extra) {
			// Only an error on the first play that arrives before preparation finishes is
			// reported, with result "1". firstPlay is cleared on the calling thread at once, so
			// later errors send nothing. The caller's return value is always passed through.
			if(!prepared && firstPlay && NetworkUtils.isNetworkAvailable(context)){ // 第一次播放并且准备为false，上报一次失败的播放
				// 请求登录记录上报
				new Thread(new Runnable() {
					@Override
					public void run() {
							Map<String, String> params = new LinkedHashMap<String, String>();
							params.put("userid", statisticsParams.get("userid"));
							params.put("roomid", statisticsParams.get("roomid"));
							params.put("recordid", statisticsParams.get("recordid"));
							params.put("viewerid", "viewerid");
							params.put("upid", "upid");
							ReportHelper.sendReplayLoginReport(params);

							Map<String, String> params1 = new LinkedHashMap<String, String>();
							params1.put("userid", statisticsParams.get("userid"));
							params1.put("roomid", statisticsParams.get("roomid"));
							params1.put("recordid", statisticsParams.get("recordid"));
							params1.put("upid", "upid");
							params1.put("viewerid", "viewerid");
							params1.put("result", "1");
							ReportHelper.sendReplayPlayReport(params1);
					}
				}).start();
				firstPlay = false;
			}
			return mOnErrorListener.onError(mp, what, extra);
		}
	}

	private class InfoListenerWrapper implements OnInfoListener {

		private IMediaPlayer.OnInfoListener mOnInfoListener;

		InfoListenerWrapper(OnInfoListener _listener) {
			mOnInfoListener = _listener;
		}

		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// 缓冲结束时计一次卡顿
			if (what != IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
					&& what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
				blockCount++;
			}
			return mOnInfoListener.onInfo(mp, what, extra);
		}
	}
}
