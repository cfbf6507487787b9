// Stand-in for ijkplayer's IjkMediaPlayer (not the real library): a plain player device without a decoder.
// It fetches no media; prepareAsync reports prepared and then starts (unless the player option start-on-prepared is 0, as in ijkplayer), and while started the position advances with the
// clock (SystemClock) at the set speed until the device's fixed length is reached, then it reports completion.
// Callbacks arrive on the looper of the thread that made the player (the main looper if it has none).
// Nothing here is final: the project's players subclass it and override the listener setters.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** Length every source has on this device, in ms. */
    private static final long DEVICE_DURATION_MS = 10 * 60 * 1000;
    private static final int DEVICE_VIDEO_WIDTH = 1280;
    private static final int DEVICE_VIDEO_HEIGHT = 720;

    private final Handler handler;
    private final Map<String, String> options = new HashMap<String, String>();
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    /**
     * Stored but never called, since this device reports no errors, whereas ijkplayer calls it
     * when opening or decoding fails.
     */
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;
    private long basePosition;
    private long startedAt;
    private float speed = 1.0f;
    private int generation;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Does nothing, whereas ijkplayer starts its native profiler here.
     */
    public static void native_profileBegin(String libName) {
    }

    public void setOption(int category, String name, String value) {
        // Options are only stored, and the only one read is the player's start-on-prepared,
        // whereas ijkplayer passes every option to its native player.
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    public void setDataSource(String path) throws IOException {
        synchronized (this) {
            if (prepared || dataSource != null) {
                throw new IllegalStateException("setDataSource called in a wrong state");
            }
            dataSource = path;
        }
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        // Only the Uri's string form is kept, whereas ijkplayer opens file and content Uris
        // through their path or the content resolver.
        setDataSource(uri.toString());
    }

    public void prepareAsync() throws IllegalStateException {
        final int gen;
        synchronized (this) {
            if (dataSource == null || prepared) {
                throw new IllegalStateException("prepareAsync called in a wrong state");
            }
            gen = generation;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean autoStart;
                synchronized (IjkMediaPlayer.this) {
                    if (gen != generation) {
                        return;
                    }
                    prepared = true;
                    autoStart = !"0".equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"));
                }
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this,
                            DEVICE_VIDEO_WIDTH, DEVICE_VIDEO_HEIGHT, 1, 1);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (autoStart) {
                    start();
                }
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        boolean firstFrame;
        synchronized (this) {
            if (!prepared || playing) {
                return;
            }
            if (basePosition >= DEVICE_DURATION_MS) {
                basePosition = 0;
            }
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
            firstFrame = !renderingStarted;
            renderingStarted = true;
            scheduleCompletion();
        }
        if (firstFrame) {
            postInfo(MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    public void pause() throws IllegalStateException {
        synchronized (this) {
            if (!playing) {
                return;
            }
            basePosition = getCurrentPosition();
            playing = false;
            generation++;
        }
    }

    public void stop() throws IllegalStateException {
        synchronized (this) {
            if (playing) {
                basePosition = getCurrentPosition();
            }
            playing = false;
            prepared = false;
            generation++;
        }
    }

    public void reset() {
        synchronized (this) {
            playing = false;
            prepared = false;
            renderingStarted = false;
            dataSource = null;
            basePosition = 0;
            speed = 1.0f;
            generation++;
        }
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public void seekTo(long msec) throws IllegalStateException {
        synchronized (this) {
            if (!prepared) {
                return;
            }
            basePosition = Math.max(0, Math.min(msec, DEVICE_DURATION_MS));
            generation++;
            if (playing) {
                startedAt = SystemClock.elapsedRealtime();
                scheduleCompletion();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void setSpeed(float speed) {
        synchronized (this) {
            if (playing) {
                basePosition = getCurrentPosition();
                startedAt = SystemClock.elapsedRealtime();
                this.speed = speed;
                generation++;
                scheduleCompletion();
            } else {
                this.speed = speed;
            }
        }
    }

    public float getSpeed(float defaultSpeed) {
        // Ignores defaultSpeed, which ijkplayer returns when its native player holds no speed.
        return speed;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public boolean isPlayable() {
        return true;
    }

    public synchronized long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long played = (long) ((SystemClock.elapsedRealtime() - startedAt) * speed);
        return Math.min(DEVICE_DURATION_MS, basePosition + played);
    }

    @Override
    public synchronized long getDuration() {
        return prepared ? DEVICE_DURATION_MS : 0;
    }

    public synchronized int getVideoWidth() {
        return prepared ? DEVICE_VIDEO_WIDTH : 0;
    }

    public synchronized int getVideoHeight() {
        return prepared ? DEVICE_VIDEO_HEIGHT : 0;
    }

    /** No frames are dropped on this device. */
    public float getDropFrameRate() {
        return 0f;
    }

    /** The device holds no media, so nothing is buffered ahead. */
    public long getAudioCachedDuration() {
        return 0;
    }

    /**
     * The surface, volume, stream type and screen-on flag are all accepted and dropped, whereas
     * ijkplayer passes them to its native player.
     */
    public void setSurface(Surface surface) {
    }

    public void setVolume(float left, float right) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private void postInfo(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
                }
            }
        });
    }

    /** Called with the lock held while playing: reports completion when the position reaches the end. */
    private void scheduleCompletion() {
        final int gen = generation;
        long left = (long) Math.ceil((DEVICE_DURATION_MS - basePosition) / (double) speed);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (IjkMediaPlayer.this) {
                    if (gen != generation || !playing) {
                        return;
                    }
                    basePosition = DEVICE_DURATION_MS;
                    playing = false;
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        }, Math.max(0, left));
    }
}
