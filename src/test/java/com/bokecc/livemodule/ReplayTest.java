package com.bokecc.livemodule;

import static com.bokecc.LibraryExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.onlineeducation.R;
import com.bokecc.sdk.mobile.live.replay.drm.DESUtil;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.stubs.LiveCloudStub;
import com.bokecc.stubs.StubServers;
import com.bokecc.szmainmodule.adapter.TimeTableAdapter;
import com.bokecc.szmainmodule.bean.TimeTableInfo;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J38: a finished lesson of the timetable opens its replay (DWLiveReplay login, ReplayActivity) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplayTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppCore.init(app);
        StubServers.start();
        AccountPrefs.setUserId(app, "1");
        AccountPrefs.setUserName(app, "张三");
        AccountPrefs.setUserPhone(app, "13800000001");
    }

    /** Taps "观看回放" on a finished lesson of the timetable, as the week timetable shows it. */
    private Activity tapReplay(String recordId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TimeTableInfo lesson = new TimeTableInfo();
        lesson.type = 2;
        lesson.buttonStatus = 3;
        lesson.name = "高一数学·函数与导数";
        lesson.roomId = "LIVEROOM01";
        lesson.recordId = recordId;
        TimeTableAdapter adapter = new TimeTableAdapter(host);
        adapter.setTimeTables(Collections.singletonList(lesson));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(com.bokecc.szmainmodule.R.id.live_button).performClick();
        return host;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedLessonPlaysItsReplayWithMessagesAtTheirTimes() throws Exception {
        Activity host = tapReplay("REC0102");
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(ReplayActivity.class.getName(), opened[0].getComponent().getClassName());
        ActivityController<ReplayActivity> controller = Robolectric.buildActivity(ReplayActivity.class, opened[0]).setup();
        Activity replay = controller.get();
        await(() -> text(replay, R.id.replay_play).equals("暂停"));   // prepared and playing
        assertEquals(16, DESUtil.token.length());                    // the media goes through the local DRM server

        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        await(() -> text(replay, R.id.replay_qa).contains("导数的几何意义是什么？"));
        assertTrue(text(replay, R.id.replay_broadcast).contains("课堂开始"));
        assertEquals("[00:12] 张三：老师好\n[00:35] 李四：这一步没听懂", text(replay, R.id.replay_chat));
        assertFalse(text(replay, R.id.replay_qa).contains("切线的斜率"));   // answered at 55 s

        // seeking back moves them, and the document view gets the page and the strokes up to the new position
        SeekBar seek = replay.findViewById(R.id.replay_seek);
        seek.setProgress(20);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("[00:12] 张三：老师好", text(replay, R.id.replay_chat));
        assertEquals("", text(replay, R.id.replay_qa));
        android.webkit.WebView page = (android.webkit.WebView) ((DocView) replay.findViewById(R.id.replay_doc)).getWebView().getChildAt(0);
        await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\\\"drawid\\\":\\\"w1\\\""));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("window.cacheHistoryDraws("));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:pageChange({\"time\":0,"));
        await(() -> LiveCloudStub.reports.stream().anyMatch(r -> r.startsWith("/api/replay/play?") && r.contains("result=0")));
        controller.pause().stop().destroy();
    }

    @Test
    public void wrongReplayIdShowsTheLibrarysError() throws Exception {
        tapReplay("REC9999");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("回放直播间登录失败, Error Message回放不存在 ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
