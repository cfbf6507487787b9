/*
 * Plays a finished lesson's replay end to end. The first test logs in, opens yesterday's timetable
 * and taps the replay button. It then builds ReplayActivity from the captured intent and advances
 * the main looper's clock to check that chat, Q&A and broadcast messages appear only once playback
 * reaches their times. Next it seeks back, checks that messages after the new position are cleared
 * and the document view is redrawn, and recreates the screen. The second test binds a lesson with
 * an unknown record id straight to a TimeTableAdapter and expects the library's error toast and no
 * screen started.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.click;
import static com.bokecc.szmainmodule.Screens.text;
import static com.bokecc.szmainmodule.Screens.waitFor;
import static com.bokecc.szmainmodule.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.bokecc.livemodule.ReplayActivity;
import com.bokecc.sdk.mobile.live.replay.drm.DESUtil;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.stubs.LiveCloudStub;
import com.bokecc.stubs.StubServers;
import com.bokecc.szmainmodule.adapter.TimeTableAdapter;
import com.bokecc.szmainmodule.bean.TimeTableInfo;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A finished lesson of the week timetable opens its replay (DWLiveReplay login, ReplayActivity) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    @Test
    public void finishedLessonPlaysItsReplayWithMessagesAtTheirTimes() throws Exception {
        Activity main = Screens.start("13800000001", "abc123456");
        // yesterday's lesson of c-101 has ended; its recording is REC0101
        RecyclerView lessons = Screens.timetable(main, System.currentTimeMillis() - 24 * 3600000L);
        // The list's context is the schedule activity, whose shadow records the replay intent.
        Activity schedule = (Activity) lessons.getContext();
        click(withText(lessons, "观看回放"));
        // The replay screen starts only after an asynchronous login, so poll for it.
        waitFor(() -> shadowOf(schedule).peekNextStartedActivity() != null);
        Intent opened = shadowOf(schedule).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), opened.getComponent().getClassName());
        // The controller is kept to recreate and then tear down the screen.
        ActivityController<ReplayActivity> controller = Robolectric.buildActivity(ReplayActivity.class, opened).setup();
        Activity replay = controller.get();
        waitFor(() -> text(replay, R.id.replay_play).equals("暂停"));   // prepared and playing
        assertEquals(16, DESUtil.token.length());                      // the media goes through the local DRM server

        // 93 s of simulated time: the question has been asked, but its answer at 96 s has not.
        ShadowLooper.idleMainLooper(93, TimeUnit.SECONDS);
        waitFor(() -> text(replay, R.id.replay_qa).contains("导数为零一定是极值点吗？"));
        assertFalse(text(replay, R.id.replay_qa).contains("两侧单调性"));   // answered at 96 s
        assertEquals("[00:12] 张三$13800000001：老师好\n[00:20] 王老师：同学们好", text(replay, R.id.replay_chat));
        assertEquals("", text(replay, R.id.replay_broadcast));
        // 60 more seconds brings playback to 153 s, past the answer and the broadcast.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor(() -> text(replay, R.id.replay_broadcast).contains("课间休息五分钟"));
        assertTrue(text(replay, R.id.replay_qa).contains("两侧单调性"));

        // seeking back moves them, and the document view gets the page and the strokes up to the new position
        SeekBar seek = replay.findViewById(R.id.replay_seek);
        // The drag is simulated by calling the seek bar's listener directly.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(35);
        // While tracking, playback must not overwrite the dragged position.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the thumb held still stays where it was dragged
        assertEquals(35, seek.getProgress());
        // Releasing the thumb seeks; both lists empty out because their messages come after 35 s.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("", text(replay, R.id.replay_qa));
        assertEquals("", text(replay, R.id.replay_broadcast));
        android.webkit.WebView page = (android.webkit.WebView) ((DocView) replay.findViewById(R.id.replay_doc)).getWebView().getChildAt(0);
        waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("16711680"));   // the stroke at 30 s
        // Seeking redraws the document from a page change at time 0.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:pageChange({\"time\":0,"));
        waitFor(() -> LiveCloudStub.reports.stream().anyMatch(r -> r.startsWith("/api/replay/play?") && r.contains("result=0")));

        // the screen made again (a configuration change) plays the replay again through the DRM server
        controller.recreate();
        waitFor(() -> text(controller.get(), R.id.replay_play).equals("暂停"));
        // Takes the recreated screen through pause, stop and destroy so its player ends with the
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void wrongReplayIdShowsTheLibrarysError() throws Exception {
        // Without Screens.start, the stub servers have to be started here.
        StubServers.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TimeTableInfo lesson = new TimeTableInfo();
        lesson.type = 2;
        lesson.buttonStatus = 3;
        lesson.roomId = "LIVEROOM01";
        lesson.recordId = "REC9999";
        TimeTableAdapter adapter = new TimeTableAdapter(host);
        adapter.setTimeTables(Collections.singletonList(lesson));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        // The click is handled on the spot, but the login reply comes back asynchronously, so wait
        // for the toast.
        holder.itemView.findViewById(R.id.live_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("回放直播间登录失败, Error Message回放不存在 ", ShadowToast.getTextOfLatestToast());
        // No activity may start after a failed replay login.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
