/*
 * Plays a recorded lesson and keeps its text panes in step with the playback position. onCreate
 * connects the cover, play button, seek bar and TextureView to one DWReplayPlayer, then passes
 * this listener, the player and the DocView to the DWLiveReplay singleton and starts it. Library
 * callbacks replace the message lists on the UI thread. A one-second task on the main Handler
 * reads the player position, moves the seek bar and redraws the panes through showMessages.
 * onDestroy must cancel that task before it stops and destroys the replay.
 */
package com.bokecc.livemodule;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.livemodule.utils.TimeUtils;
import com.bokecc.onlineeducation.R;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayAnswerMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 回放观看页：登录回放成功后打开，带课程封面 "coverPicture"。
 * 把回放监听、播放器和文档交给回放库并开始回放；聊天、问答和广播在播放到它们的时间时显示，拖动进度后按新的位置重新显示
 */
public class ReplayActivity extends AppCompatActivity implements DWLiveReplayListener {

    private static final String TAG = "ReplayActivity";

    /**
     * Created in onCreate before any listener that uses it is registered, and shared by the
     * prepare, surface, button, seek and polling code.
     */
    private DWReplayPlayer player;
    /**
     * Kept so it can be released when the TextureView's texture is destroyed.
     */
    private Surface surface;
    /**
     * True while the user's finger is on the seek bar, so the polling task does not pull the thumb
     * back to the playing position every second.
     */
    private boolean trackingSeek;
    private ImageView coverView;
    private TextView playView;
    private TextView timeView;
    private SeekBar seekBar;
    private TextView broadcastView;
    private TextView chatView;
    private TextView qaView;

    /**
     * Bound to the main looper, so progressTask runs on the UI thread and may touch the views
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The three lists start empty and are replaced whole by the library callbacks. They are only
     * read and swapped on the UI thread.
     */
    private List<ReplayBroadCastMsg> broadcasts = new ArrayList<>();
    private List<ReplayChatMsg> chatMessages = new ArrayList<>();
    private List<ReplayQAMsg> qaMessages = new ArrayList<>();

    // 每秒刷新进度和到时的消息
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposting after the work keeps a single chain of ticks. It runs until onDestroy
            // removes the callback.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replay_activity);
        coverView = findViewById(R.id.replay_cover);
        playView = findViewById(R.id.replay_play);
        timeView = findViewById(R.id.replay_time);
        seekBar = findViewById(R.id.replay_seek);
        broadcastView = findViewById(R.id.replay_broadcast);
        chatView = findViewById(R.id.replay_chat);
        qaView = findViewById(R.id.replay_qa);
        DocView docView = findViewById(R.id.replay_doc);
        TextureView videoView = findViewById(R.id.replay_video);

        // The cover stays visible until onPrepared hides it.
        Glide.with(this).load(getIntent().getStringExtra("coverPicture")).into(coverView);

        player = new DWReplayPlayer(getApplicationContext());
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                coverView.setVisibility(View.GONE);
                // The seek bar works in whole seconds: a duration of 3723000 ms gives a maximum of
                // 3723.
                seekBar.setMax((int) (mp.getDuration() / 1000));
                // Playback starts by itself once prepared, with no tap needed.
                player.start();
                playView.setText(R.string.replay_pause);
            }
        });
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A new Surface is wrapped around each texture that becomes available.
                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is detached before the Surface is released, then the field is cleared
                // so a later texture gets a fresh one.
                player.setSurface(null);
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the player's own state, not the button text, so the two
                // cannot drift apart.
                if (player.isPlaying()) {
                    player.pause();
                    playView.setText(R.string.replay_play);
                } else {
                    player.start();
                    playView.setText(R.string.replay_pause);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // From here until the finger lifts, updateProgress leaves the seek bar alone.
                trackingSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                trackingSeek = false;
                // Progress is in seconds and the player takes milliseconds. The long multiply
                // turns 125 into 125000 with no int overflow.
                player.seekTo(seekBar.getProgress() * 1000L);
                // Redraws at once so the panes match the new position without waiting for the next
                // tick. A backward seek hides messages later than the new position.
                showMessages(seekBar.getProgress());
            }
        });

        // 画面载体在 TextureView 就绪后再交给播放器
        DWLiveReplay.getInstance().setReplayParams(this, this, player, docView);
        DWLiveReplay.getInstance().start(null);
        // Polling starts at once, possibly before the player is prepared.
        handler.post(progressTask);
    }

    private void updateProgress() {
        // position is in milliseconds. The seek bar and the message filter both use it truncated
        // to whole seconds.
        long position = player.getCurrentPosition();
        if (!trackingSeek) {
            seekBar.setProgress((int) (position / 1000));
        }
        // For example, 61500 ms of 3723000 reads "01:01/01:02:03".
        timeView.setText(TimeUtils.format(position) + "/" + TimeUtils.format(player.getDuration()));
        showMessages((int) (position / 1000));
    }

    /**
     * 只显示时间不晚于当前播放位置（秒）的广播、聊天和问答
     */
    private void showMessages(int seconds) {
        // Each pane is rebuilt from scratch on every call, reusing one StringBuilder that is
        // cleared with setLength(0) between panes. Message times are treated as seconds: a message
        // at 30 appears once seconds reaches 30, and its time is multiplied by 1000L for
        // TimeUtils. trim drops the last newline, and an empty list leaves the pane empty.
        StringBuilder text = new StringBuilder();
        for (ReplayBroadCastMsg msg : broadcasts) {
            if (msg.getTime() <= seconds) {
                text.append(getString(R.string.replay_broadcast_line, TimeUtils.format(msg.getTime() * 1000L), msg.getContent())).append('\n');
            }
        }
        broadcastView.setText(text.toString().trim());

        text.setLength(0);
        for (ReplayChatMsg msg : chatMessages) {
            if (msg.getTime() <= seconds) {
                text.append(getString(R.string.replay_chat_line, TimeUtils.format(msg.getTime() * 1000L), msg.getUserName(), msg.getContent())).append('\n');
            }
        }
        chatView.setText(text.toString().trim());

        text.setLength(0);
        for (ReplayQAMsg qa : qaMessages) {
            // A question stays hidden until its own time. Its answers are filtered one by one, so
            // a shown question lists only the answers whose time has passed, and answers under a
            // later question stay hidden too.
            if (qa.getTime() > seconds) {
                continue;
            }
            text.append(getString(R.string.replay_question_line, TimeUtils.format(qa.getTime() * 1000L),
                    qa.getReplayQuestionMsg().getQuestionUserName(), qa.getReplayQuestionMsg().getContent())).append('\n');
            for (ReplayAnswerMsg answer : qa.getReplayAnswerMsgs()) {
                if (answer.getTime() <= seconds) {
                    text.append(getString(R.string.replay_answer_line, TimeUtils.format(answer.getTime() * 1000L),
                            answer.getUserName(), answer.getContent())).append('\n');
                }
            }
        }
        qaView.setText(text.toString().trim());
    }

    // ---------- 回放库的回调（在回放库的线程上） ----------

    @Override
    public void onInitFinished() {
        Log.i(TAG, "回放初始化完成");
    }

    @Override
    public void onException(final DWLiveException exception) {
        // The library calls back off the UI thread, so the Toast is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReplayActivity.this, "回放失败：" + exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBroadCastMessage(final ArrayList<ReplayBroadCastMsg> broadCastMsgs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback's list is copied and the field reference is swapped on the UI
                // thread, so showMessages never iterates the collection handed over by the
                // library. updateProgress then shows the new messages without waiting a second.
                broadcasts = new ArrayList<>(broadCastMsgs);
                updateProgress();
            }
        });
    }

    @Override
    public void onChatMessage(final TreeSet<ReplayChatMsg> messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copying from the TreeSet keeps the set's iteration order.
                chatMessages = new ArrayList<>(messages);
                updateProgress();
            }
        });
    }

    @Override
    public void onQuestionAnswer(final TreeSet<ReplayQAMsg> qaMsgs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                qaMessages = new ArrayList<>(qaMsgs);
                updateProgress();
            }
        });
    }

    @Override
    public void onPageInfoList(ArrayList<ReplayPageInfo> docInfo) {
        Log.i(TAG, "文档页数：" + docInfo.size());
    }

    @Override
    public void onPageChange(String currentDocId, String currentDocKey, int currentPage, int totalPage) {
        Log.i(TAG, "文档翻页：" + currentDocKey + " " + currentPage + "/" + totalPage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are passed on to the replay singleton as well as to the activity.
        DWLiveReplay.getInstance().docApplyNewConfig(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Polling is cancelled first so no tick runs against a replay that is stopping. The
        // singleton is then stopped and destroyed before the activity itself.
        handler.removeCallbacks(progressTask);
        DWLiveReplay.getInstance().stop();
        DWLiveReplay.getInstance().onDestroy();
        super.onDestroy();
    }
}
