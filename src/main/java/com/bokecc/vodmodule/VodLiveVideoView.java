/*
 * Implements a video and audio player view that wraps a DWIjkMediaPlayer, draws its picture on a
 * TextureView, and overlays playback controls. play() tears down the current player, builds a new
 * one for the given play code and prepares it asynchronously, then starts a once-a-second timer
 * that mirrors the position into the seek bar. Player callbacks arrive off the UI thread and post
 * their view updates back to it; the timer thread and play()/release() share the player reference
 * under this view's monitor. Lifecycle events pause, resume and release playback, and the
 * back-play switch lets playback continue past pause and surface loss. Several controls do not act
 * locally but post Payload events on the default EventBus.
 */
package com.bokecc.vodmodule;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.livemodule.utils.TimeUtils;
import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.bokecc.sdk.mobile.play.MediaMode;
import com.bokecc.sdk.mobile.play.OnDreamWinErrorListener;
import com.bokecc.sdk.mobile.play.OnPlayModeListener;
import com.bokecc.widget.DefinitionPopup;
import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VodLiveVideoView extends LinearLayout implements LifecycleObserver, TextureView.SurfaceTextureListener, OnDreamWinErrorListener {
    /**
     * Text colour for the chosen speed label; every other speed label is set to COLOR_WHITE by
     * updateSpeedColor.
     */
    private static final int COLOR_SELECTED = 0xFF55B1FF;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    /**
     * Playback rates sent to player.setSpeed; updateSpeedColor compares against these exact
     * constants, so the float equality there holds only when one of them is passed.
     */
    private static final float SPEED_LOW = 0.75f;
    private static final float SPEED_NORMAL = 1.0f;
    private static final float SPEED_HIGH = 1.25f;
    private static final float SPEED_HIGHEST = 1.5f;

    private Context context;
    private WindowManager windowManager;
    RelativeLayout textureContainer;
    TextureView textureView;
    LinearLayout audioPlayLayer;
    ProgressBar progressBar;

    RelativeLayout topLayout;
    RelativeLayout bottomLayout;
    ImageView closeButton;
    ImageView fullScreenButton;
    TextView titleText;
    ImageView playIcon;
    TextView sharpnessText;
    TextView currentTimeText;
    SeekBar progressSeekBar;
    TextView durationText;
    TextView selectedWorksText;
    ImageView moreSettingButton;
    LinearLayout moreSettingLayout;
    SwitchButton switchBackPlay;
    TextView speedLowText;
    TextView speedNormalText;
    TextView speedHighText;
    TextView speedHighestText;
    SeekBar brightnessSeekBar;
    SeekBar volumeSeekBar;

    DWIjkMediaPlayer player;
    /**
     * Definition requested from each new player and updated when the user picks one in the popup,
     * so the choice carries over to the next play() call.
     */
    private int definition = DWIjkMediaPlayer.NORMAL_DEFINITION;
    /**
     * Set by the back-play switch; when true, lifecycle pause/resume and surface destruction leave
     * playback running.
     */
    private boolean backPlayEnabled = false;
    boolean audioOnly;
    /**
     * Position of the current definition within definitionNames; it also sets which popup entry
     * starts selected.
     */
    private int definitionIndex = 0;
    private DefinitionPopup definitionPopup;
    private String[] definitionNames;
    private Map<String, Integer> definitionMap;
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    /**
     * Created once with the view; release() cancels it and sets it to null.
     */
    Timer progressTimer = new Timer();
    TimerTask progressTimerTask;
    /**
     * Surface over the TextureView's SurfaceTexture; null until the texture first becomes
     * available, and handed to each new player and after every definition switch.
     */
    Surface surface;

    public VodLiveVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
        initPlayer();
    }

    public VodLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initPlayer();
    }

    public VodLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initPlayer();
    }

    /**
     * Creates the first player so lifecycle callbacks and the surface listener have one to call
     * before play() is ever invoked.
     */
    private void initPlayer() {
        this.player = new DWIjkMediaPlayer();
        player.setDRMServerPort(AppCore.getInstance().getDrmPort());
    }

    /**
     * Order matters here: the old player is stopped and released before the new one is configured,
     * listeners are attached before prepareAsync, and the progress timer starts last. The title is
     * replaced only when a non-empty one is given.
     */
    public void play(String playCode, String title, int videoType) {
        if (titleText != null && !TextUtils.isEmpty(title)) titleText.setText(title);

        // The swap happens under the same monitor the progress timer takes, so the timer thread
        // never queries a player that has just been released.
        synchronized (this) {
            player.stop();
            player.release();
            player = new DWIjkMediaPlayer();
        }
        player.setDRMServerPort(AppCore.getInstance().getDrmPort());
        // Binds the play code to the user id and video key read from AccountPrefs; the fourth
        // argument is passed as null.
        player.setVideoPlayInfo(playCode, AccountPrefs.getUserId(AppCore.getInstance().getAppContext()), AccountPrefs.getVideoKey(AppCore.getInstance().getAppContext()), null, context);
        // Reset the DRM server for the new video
        AppCore.getInstance().getDrmServer().reset();
        // A videoType of 1 or 2 selects the play mode and the audio layer; any other value sets no
        // play mode and leaves audioPlayLayer and audioOnly as they were.
        if (videoType == 1) {
            player.setDefaultPlayMode(MediaMode.VIDEOAUDIO, new OnPlayModeListener() {
                @Override
                public void onPlayMode(MediaMode mediaMode) {
                    Log.e("ExampleApp", "ResourceType = 1，" + mediaMode.getMode());
                }
            });
            audioPlayLayer.setVisibility(GONE);
            audioOnly = true;
        } else if (videoType == 2) {
            player.setDefaultPlayMode(MediaMode.AUDIO, new OnPlayModeListener() {
                @Override
                public void onPlayMode(MediaMode mediaMode) {
                    Log.e("ExampleApp", "ResourceType = 2，" + mediaMode.getMode());
                }
            });
            audioPlayLayer.setVisibility(VISIBLE);
            audioOnly = false;
        }
        // Applies the definition picked last time, or NORMAL_DEFINITION if none has been picked
        // yet.
        player.setDefaultDefinition(definition);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnCompletionListener(completionListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnDreamWinErrorListener(this);
        // Any exception from these setup calls is printed and swallowed, so the progress timer
        // below still starts even if preparation never begins.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setVolume(1, 1);
            // surface may still be null here if the texture is not ready;
            // onSurfaceTextureAvailable attaches it once it exists.
            player.setSurface(surface);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The timer also cancels any task left over from an earlier play() call, so only one
        // polling task runs at a time.
        startProgressTimer();
    }

    /**
     * Inflates the layout into this view, binds every control, and leaves the top and bottom bars
     * hidden at the end.
     */
    private void initView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.view_vod_live_video, this, true);
        textureContainer = (RelativeLayout) findViewById(R.id.texture_container);
        textureView = (TextureView) findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        audioPlayLayer = (LinearLayout) findViewById(R.id.audio_play_layer);
        progressBar = findViewById(R.id.video_progressBar);
        topLayout = (RelativeLayout) findViewById(R.id.rl_portrait_live_top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_portrait_live_bottom_layout);
        closeButton = (ImageView) findViewById(R.id.iv_portrait_live_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only posts a Payload with code 12295; what happens next depends
                // on EventBus subscribers.
                EventBus.getDefault().post(new Payload(12295));
            }
        });
        fullScreenButton = (ImageView) findViewById(R.id.iv_portrait_full_screen);
        titleText = (TextView) findViewById(R.id.tv_portrait_vod_title);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Payload(12289));
            }
        });
        playIcon = (ImageView) findViewById(R.id.vod_play_icon);
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the player exists or can play are ignored; otherwise the icon
                // toggles between pause and start. Its selected state is refreshed by the progress
                // timer rather than here.
                if (player == null || !player.isPlayable()) return;
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
        currentTimeText = (TextView) findViewById(R.id.vod_current_time);
        durationText = (TextView) findViewById(R.id.vod_duration);
        progressSeekBar = (SeekBar) findViewById(R.id.vod_progressbar);
        sharpnessText = (TextView) findViewById(R.id.sharpness);
        sharpnessText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup exists only after setupDefinitions has run from onPrepared, so taps
                // before preparation do nothing.
                if (definitionPopup != null) definitionPopup.show(v);
            }
        });
        selectedWorksText = (TextView) findViewById(R.id.selected_works);
        speedLowText = (TextView) findViewById(R.id.speed_low);
        speedLowText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed changes are applied only while the player is playing; a tap while paused
                // changes neither the rate nor the highlighted label.
                if (player.isPlaying()) {
                    player.setSpeed(SPEED_LOW);
                    updateSpeedColor(SPEED_LOW);
                }
            }
        });
        speedNormalText = (TextView) findViewById(R.id.speed_normal);
        speedNormalText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.setSpeed(SPEED_NORMAL);
                    updateSpeedColor(SPEED_NORMAL);
                }
            }
        });
        // Normal speed starts highlighted, matching the player's default rate.
        speedNormalText.setTextColor(COLOR_SELECTED);
        speedHighText = (TextView) findViewById(R.id.speed_high);
        speedHighText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.setSpeed(SPEED_HIGH);
                    updateSpeedColor(SPEED_HIGH);
                }
            }
        });
        speedHighestText = (TextView) findViewById(R.id.speed_highest);
        speedHighestText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.setSpeed(SPEED_HIGHEST);
                    updateSpeedColor(SPEED_HIGHEST);
                }
            }
        });
        brightnessSeekBar = (SeekBar) findViewById(R.id.sb_brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last progress so one value is posted when the finger lifts, not one per
            // step of the drag.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Posts progress scaled into 0 to 1, so a progress of 36 is sent as 0.36.
                EventBus.getDefault().post(new Payload(12290, (float) progress / 100f));
            }
        });
        // Initial brightness position; onProgressChanged records it, but nothing is posted until
        // the user lifts a finger from the bar.
        brightnessSeekBar.setProgress(36);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Unlike brightness, volume is posted as the raw progress integer.
                EventBus.getDefault().post(new Payload(12291, progress));
            }
        });
        // The bar's max is the duration in milliseconds (see setDuration), so progress can be
        // passed to seekTo directly as a position in milliseconds.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.seekTo(progress);
                // Playback resumes after every seek, even if the player was paused before the
                // drag.
                player.start();
            }
        });

        moreSettingButton = (ImageView) findViewById(R.id.vod_more_setting);
        moreSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreSettingLayout is only assigned further down, but this runs on a later click,
                // by which time the field is set.
                if (moreSettingLayout.getVisibility() == VISIBLE) {
                    moreSettingLayout.setVisibility(GONE);
                } else {
                    moreSettingLayout.setVisibility(VISIBLE);
                }
            }
        });

        moreSettingLayout = (LinearLayout) findViewById(R.id.layout_vod_more_setting);
        // Giving the panel a click listener makes it clickable, so taps inside it are consumed
        // here instead of reaching toggleClickListener on the parent, which would close the panel.
        moreSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        switchBackPlay = (SwitchButton) findViewById(R.id.switch_back_play);
        switchBackPlay.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                backPlayEnabled = isChecked;
            }
        });
        selectedWorksText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Payload(12293));
            }
        });
        // The bars have not been measured yet, so their heights are 0 and the translation has no
        // effect; what matters is that both are set GONE when the short animation ends.
        hideControlLayers(10);
        // Taps on the video area toggle the control bars through toggleClickListener.
        this.setOnClickListener(toggleClickListener);
    }

    /**
     * Safe to call from player threads because the update is posted to the seek bar. The value is
     * rounded to whole seconds, e.g. 61499 gives 61000 and 61500 gives 62000; the result is both
     * the label and the bar's max.
     */
    public void setDuration(final long duration) {
        progressSeekBar.post(new Runnable() {
            @Override
            public void run() {
                long dura = (Math.round(duration / 1000.0) * 1000);
                durationText.setText(TimeUtils.format(dura));
                progressSeekBar.setMax((int) dura);
            }
        });
    }

    /**
     * Rounds like setDuration, so the current-time label and thumb move in whole-second steps that
     * line up with the max.
     */
    public void setCurrentTime(final long time) {
        progressSeekBar.post(new Runnable() {
            @Override
            public void run() {
                long timeValue = (Math.round(time / 1000.0) * 1000);
                currentTimeText.setText(TimeUtils.format(timeValue));
                progressSeekBar.setProgress((int) timeValue);
            }
        });
    }

    /**
     * Converts a 0 to 1 volume into the bar's 0 to 100 scale, e.g. 0.5 gives 50. This updates the
     * listener's stored progress but posts nothing.
     */
    public void setCurrentVolumeProgress(float current) {
        volumeSeekBar.setProgress((int) (100 * current));
    }

    /**
     * Returns true when it closed the open settings panel, so a caller can treat that as having
     * handled the event; returns false if the panel was already hidden.
     */
    public boolean hideMoreSettings() {
        if (moreSettingLayout.getVisibility() == VISIBLE) {
            moreSettingLayout.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * Re-attaches the surface in case it changed while paused, then resumes playback only if
     * back-play is off and the player can play.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void ON_RESUME() {
        if (surface != null) {
            player.setSurface(surface);
        }
        if (!backPlayEnabled && player.isPlayable()) {
            player.start();
        }
    }

    /**
     * With back-play enabled, playback continues while the host is paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void ON_PAUSE() {
        if (!backPlayEnabled && player.isPlaying()) {
            player.pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void ON_DESTROY() {
        release();
    }

    /**
     * Runs once preparation finishes: publishes the duration to the seek bar and builds the
     * definition popup from the definitions the player reports.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mediaPlayer) {
            setDuration(mediaPlayer.getDuration());
            definitionMap = player.getDefinitions();
            setupDefinitions();
        }
    };

    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Errors are only logged; returning false leaves any further handling to the player.
            Log.e("ExampleApp", "点播播放器错误，Error What = " + what);
            return false;
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
            // Size reports of 0 are ignored; only real video dimensions trigger a layout refit.
            if (width == 0 || height == 0) {
                return;
            }
            textureView.setLayoutParams(getVideoSizeParams());
        }
    };

    private void updateSpeedColor(float flag) {
        speedLowText.setTextColor(flag == SPEED_LOW ? COLOR_SELECTED : COLOR_WHITE);
        speedNormalText.setTextColor(flag == SPEED_NORMAL ? COLOR_SELECTED : COLOR_WHITE);
        speedHighText.setTextColor(flag == SPEED_HIGH ? COLOR_SELECTED : COLOR_WHITE);
        speedHighestText.setTextColor(flag == SPEED_HIGHEST ? COLOR_SELECTED : COLOR_WHITE);
    }

    /**
     * Compact control set: only the full-screen button among these four is shown.
     */
    public void showFullScreenOnly() {
        fullScreenButton.setVisibility(VISIBLE);
        sharpnessText.setVisibility(GONE);
        selectedWorksText.setVisibility(GONE);
        moreSettingButton.setVisibility(GONE);
    }

    /**
     * Expanded control set, the counterpart of showFullScreenOnly. The definition label is made
     * visible only when audioOnly is set; otherwise its visibility is left as it was.
     */
    public void showMoreControls() {
        fullScreenButton.setVisibility(GONE);
        if (audioOnly) {
            sharpnessText.setVisibility(VISIBLE);
        }
        selectedWorksText.setVisibility(VISIBLE);
        moreSettingButton.setVisibility(VISIBLE);
    }

    /**
     * Runs right away and then every 1000 ms on the Timer thread. The player is read under this
     * view's monitor, and all view changes go through post().
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (VodLiveVideoView.this) {
                    if (player != null) {
                        // Snaps the display to the end once playback has stopped within 500 ms of
                        // the end, e.g. duration 61000 and position 60700 show 61000, so the bar
                        // reaches the end.
                        if (!player.isPlaying() && player.getDuration() - player.getCurrentPosition() < 500) {
                            setCurrentTime(player.getDuration());
                        } else {
                            setCurrentTime(player.getCurrentPosition());
                        }
                    }
                }
                if (playIcon != null) {
                    playIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            // Selected means playing, so the play icon tracks the player's actual
                            // state about once a second.
                            if (player != null) playIcon.setSelected(player.isPlaying());
                        }
                    });
                }
            }
        };
        progressTimer.schedule(progressTimerTask, 0, 1000);
    }

    /**
     * Cancels only the current task; the Timer stays usable for a later startProgressTimer call.
     */
    public void stopProgressTimer() {
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }

    /**
     * Called from ON_DESTROY. Stops and frees the player under the shared monitor, then stops the
     * progress task, the hide timer and the progress Timer's thread.
     */
    public void release() {
        synchronized (this) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }
        stopProgressTimer();
        cancelHideTimer();
        // Once progressTimer is null it is not recreated, so the view is not meant for reuse after
        // release.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    // Timer Task to hide layers on UI
    private void startHideTimer() {
        // Clears any pending hide before scheduling a new one, so repeated taps restart the 5000
        // ms countdown instead of stacking hides.
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
        cancelHideTimer();
        // A fresh Timer is created each time because cancelHideTimer cancels and drops the
        // previous one.
        hideTimer = new Timer("hide-roomlayout-timer");
        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (topLayout != null) {
                    // The Timer thread cannot touch views, so the 500 ms hide animation is posted
                    // to the UI thread.
                    topLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            hideControlLayers(500);
                        }
                    });
                }
            }
        };
        // Fires a single time after 5000 ms of inactivity.
        hideTimer.schedule(hideTimerTask, 5000);
    }

    /**
     * Safe to call when nothing is scheduled; both fields end up null.
     */
    private void cancelHideTimer() {
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    // Animation to hide or show layers of UI
    private void showControlLayers() {
        // The bars must be visible before they slide in, because hideControlLayers leaves them
        // GONE.
        topLayout.setVisibility(VISIBLE);
        bottomLayout.setVisibility(VISIBLE);
        // Animating translationY back to 0 slides both bars to their laid-out positions over 500
        // ms.
        ObjectAnimator translationYBottomHide = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0);
        ObjectAnimator translationYTopHide = ObjectAnimator.ofFloat(topLayout, "translationY", 0);
        AnimatorSet playTogether = new AnimatorSet();
        playTogether.play(translationYTopHide).with(translationYBottomHide);
        playTogether.setDuration(500);
        playTogether.start();

        playTogether.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * Slides the bottom bar down by its own height and the top bar up by its own height together,
     * then sets both GONE when the animation ends. The duration is in milliseconds; callers pass
     * 10 for an almost instant hide or 500 for a visible slide.
     */
    public void hideControlLayers(int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getHeight());
        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat(topLayout, "translationY", -1 * topLayout.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(titleAnimator).with(animator);
        animatorSet.setDuration(duration);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                bottomLayout.setVisibility(GONE);
                topLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * A first tap only closes an open settings panel. Otherwise it toggles the bars: hiding also
     * cancels the auto-hide timer, and showing starts it.
     */
    private OnClickListener toggleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (moreSettingLayout.getVisibility() == VISIBLE) {
                moreSettingLayout.setVisibility(GONE);
                return;
            }
            // isShown is true only when topLayout and all its ancestors are visible, so a GONE top
            // bar counts as hidden.
            if (topLayout.isShown()) {
                hideControlLayers(500);
                cancelHideTimer();
            } else {
                showControlLayers();
                startHideTimer();
            }
        }
    };


    IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final IMediaPlayer iMediaPlayer, final int what, int i1) {
            // Player callbacks can arrive off the UI thread, so the spinner change is posted;
            // returning false leaves the event unhandled here.
            if (progressBar == null) {
                return false;
            }
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    // The spinner appears on buffering start and on opening the input, and hides
                    // when audio or video rendering starts or buffering ends.
                    switch (what) {
                        case DWIjkMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            Log.e("ExampleApp", "MEDIA_INFO_AUDIO_RENDERING_START");
                            progressBar.setVisibility(GONE);
                            break;
                        case DWIjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.e("ExampleApp", "MEDIA_INFO_VIDEO_RENDERING_START");
                            progressBar.setVisibility(GONE);
                            break;
                        case DWIjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.e("ExampleApp", "MEDIA_INFO_BUFFERING_START");
                            progressBar.setVisibility(VISIBLE);
                            break;
                        case DWIjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.e("ExampleApp", "MEDIA_INFO_BUFFERING_END");
                            progressBar.setVisibility(GONE);
                            break;
                        case DWIjkMediaPlayer.MEDIA_INFO_OPEN_INPUT:
                            Log.e("ExampleApp", "MEDIA_INFO_OPEN_INPUT");
                            progressBar.setVisibility(VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });
            return false;
        }
    };

    IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(final IMediaPlayer iMediaPlayer, final int percent) {
            if (progressSeekBar != null) {
                progressSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // Turns the buffered percent into a position on the millisecond scale,
                        // e.g. max 62000 at 50 percent gives 31000. Widening to long keeps max
                        // times percent from overflowing int on long durations.
                        progressSeekBar.setSecondaryProgress((int) ((long) progressSeekBar.getMax() * percent / 100));
                    }
                });
            }
        }
    };

    /**
     * At the end of playback the bars are hidden almost at once on the UI thread, and a Payload
     * with code 12292 is posted.
     */
    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Log.i("ExampleApp", "点播视频 - 播放结束");
            if (topLayout != null) {
                topLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        hideControlLayers(10);
                    }
                });
            }
            EventBus.getDefault().post(new Payload(12292));
        }
    };

    /**
     * Gives the player the new surface before releasing the previous one, so the player is never
     * left holding a released surface.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        Surface oldSurface = surface;
        surface = new Surface(surfaceTexture);
        player.setSurface(surface);
        if (oldSurface != null) oldSurface.release();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    /**
     * With back-play enabled the player is left running without a surface. Otherwise it is paused,
     * stopped and reset. Returning false means the TextureView does not release the SurfaceTexture
     * itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (backPlayEnabled) {
            return false;
        }
        resetPlayer();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Each step runs only if a player exists; any exception is printed and swallowed, so surface
     * teardown continues regardless.
     */
    private void resetPlayer() {
        try {
            if (player != null) {
                player.pause();
                player.stop();
                player.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the definition popup from definitionMap, whose keys are display names and whose
     * values are definition codes.
     */
    private void setupDefinitions() {
        definitionIndex = 0;
        // With one definition the index stays 0. With more, it defaults to 1 and then moves to the
        // entry whose code equals the current definition. For codes [a, b, c] and definition c it
        // becomes 2; with no match it stays 1.
        if (definitionMap.size() > 1) {
            definitionIndex = 1;
            Integer[] values1 = new Integer[0];
            values1 = definitionMap.values().toArray(values1);
            for (int i = 0; i < values1.length; ++i) {
                // Unboxes each Integer for the comparison with the int definition.
                if (values1[i] == definition) {
                    definitionIndex = i;
                }
            }
        }
        definitionPopup = new DefinitionPopup(context, R.drawable.popdown, definitionIndex, getResources().getDimensionPixelSize(R.dimen.popmenu_height));
        definitionNames = new String[0];
        // Names come from the same map as the values above, and the standard Map implementations
        // iterate keySet and values in matching order, so index i in both arrays refers to one
        // entry.
        definitionNames = definitionMap.keySet().toArray(definitionNames);
        // With an empty map the popup is still created, but it gets no items and no selection
        // listener, and the label keeps its old text.
        if (definitionNames.length > 0) {
            sharpnessText.setText(definitionNames[definitionIndex]);
            definitionPopup.setItems(definitionNames);
            definitionPopup.setOnSelectListener(new DefinitionPopup.OnSelectListener() {
                @Override
                public void onSelect(int selectedIndex) {
                    // Switching reuses the same player: reset, re-attach the surface, then load
                    // the chosen code. The code is stored in definition so later play() calls
                    // request it too.
                    try {
                        definitionIndex = selectedIndex;
                        definition = definitionMap.get(definitionNames[selectedIndex]);
                        player.reset();
                        player.setSurface(surface);
                        player.setDefinition(AppCore.getInstance().getAppContext(), definition);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Refits the video after rotation, since portrait and landscape use different available
     * heights.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        textureView.setLayoutParams(getVideoSizeParams());
    }

    /**
     * Scales the video to fit inside the available area while keeping its aspect ratio, centred in
     * the container. A size of 0 falls back to 600x400.
     */
    private RelativeLayout.LayoutParams getVideoSizeParams() {
        int viewWidth = windowManager.getDefaultDisplay().getWidth();
        // In portrait only a third of the screen height is used, e.g. 640 on a 1080x1920 screen.
        int viewHeight = isPortrait() ? windowManager.getDefaultDisplay().getHeight() / 3 : windowManager.getDefaultDisplay().getHeight();
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        videoWidth = videoWidth == 0 ? 600 : videoWidth;
        videoHeight = videoHeight == 0 ? 400 : videoHeight;
        int layoutWidth;
        int layoutHeight;
        // A video larger than the area is shrunk by the larger ratio: 1280x720 into 1080x640 gives
        // ratio about 1.185 and about 1080x608. A smaller video is grown by the smaller ratio:
        // 600x400 into 1080x640 gives 1.6 and 960x640.
        if (videoWidth > viewWidth || videoHeight > viewHeight) {
            float hRatio = (float) videoWidth / (float) viewWidth;
            float vRatio = (float) videoHeight / (float) viewHeight;
            float ratio = Math.max(hRatio, vRatio);
            layoutWidth = (int) Math.ceil((float) videoWidth / ratio);
            layoutHeight = (int) Math.ceil((float) videoHeight / ratio);
        } else {
            float hRatio = (float) viewWidth / (float) videoWidth;
            float vRatio = (float) viewHeight / (float) videoHeight;
            float ratio = Math.min(hRatio, vRatio);
            layoutWidth = (int) Math.ceil((float) videoWidth * ratio);
            layoutHeight = (int) Math.ceil((float) videoHeight * ratio);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    /**
     * Every play error is logged; only codes 108 and 109 also show a fixed toast message.
     */
    @Override
    public void onPlayError(HuodeException e) {
        Log.e("ExampleApp", "HuodeException Code = " + e.getIntErrorCode());
        if (e.getIntErrorCode() == 108) {
            showMessage("视频不存在");
        } else if (e.getIntErrorCode() == 109) {
            showMessage("视频已删除");
        }
    }


    /**
     * Can be called from any thread: off the main thread the toast is posted to the main looper,
     * otherwise it is shown at once.
     */
    public void showMessage(final String message) {
        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                }
            });
        } else {
            showToast(message);
        }
    }

    /**
     * Runs the task inline on the main thread, or posts it to the main looper from any other
     * thread.
     */
    public void runOnMainThread(Runnable runnable) {
        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Empty or null messages are dropped. The application context is used so the toast does not
     * depend on this view's context.
     */
    private void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(AppCore.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Any orientation that is not landscape, including an undefined one, counts as portrait.
     */
    private boolean isPortrait() {
            return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
