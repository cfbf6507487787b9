package com.bokecc.livemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.onlineeducation.R;
import com.bokecc.stubs.StubServers;
import com.bokecc.szmainmodule.adapter.TimeTableAdapter;
import com.bokecc.szmainmodule.bean.TimeTableInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** J29-J37: a lesson of the week timetable enters the live room; LivePlayActivity drives the live library against the stand-in cloud and room server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRoomTest {

    static final String ROOM = "LIVEROOM01";
    private Application app;
    private ActivityController<LivePlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppCore.init(app);
        StubServers.start();
        AccountPrefs.setUserId(app, "1");
        AccountPrefs.setUserName(app, "张三");
        AccountPrefs.setUserPhone(app, "13800000001");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Waits (running the main looper) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Taps "进入直播间" on a timetable lesson of the room, as the week timetable shows it. */
    private void tapLesson(String roomId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TimeTableAdapter adapter = new TimeTableAdapter(host);
        TimeTableInfo lesson = new TimeTableInfo();
        lesson.name = "函数的单调性";
        lesson.type = 2;
        lesson.buttonStatus = 2;
        lesson.roomId = roomId;
        adapter.setTimeTables(Collections.singletonList(lesson));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.live_button).performClick();
    }

    /** Enters the room from the timetable and lets the device create the video surface. */
    LivePlayActivity enter() throws Exception {
        tapLesson(ROOM);
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(LivePlayActivity.class.getName(), started[0].getComponent().getClassName());
        controller = Robolectric.buildActivity(LivePlayActivity.class, started[0]).setup();
        TextureView video = controller.get().findViewById(R.id.live_video);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return controller.get();
    }

    static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(id)).getText().toString().contains(text);
            }
        };
    }

    private static String playing(LivePlayActivity activity) throws Exception {
        Field field = LivePlayActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return ((IjkMediaPlayer) field.get(activity)).getDataSource();
    }

    @Test
    public void j29_lessonEntersTheRoomAndAWrongRoomShowsTheLibrarysError() throws Exception {
        LivePlayActivity activity = enter();
        assertEquals("高一数学·函数与导数", activity.getTitle().toString());
        assertEquals("公告：上课前请准备好笔记本", ((TextView) activity.findViewById(R.id.live_announcement)).getText().toString());

        tapLesson("NOSUCHROOM");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("直播间登录失败");
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("直播间不存在"));
    }

    @Test
    public void j30_streamPlaysAndAudioSourceAndQualitySwitchesTakeEffect() throws Exception {
        final LivePlayActivity activity = enter();
        waitFor(shows(activity, R.id.live_status, "直播中"));
        assertTrue(playing(activity), playing(activity).endsWith("/live/room01.flv"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.live_quality).isEnabled();
            }
        });

        activity.findViewById(R.id.live_quality).performClick();
        assertTrue(playing(activity), playing(activity).endsWith("/live/room01_ld.flv"));
        String line1 = playing(activity);
        activity.findViewById(R.id.live_source).performClick();
        assertTrue(playing(activity), !playing(activity).equals(line1) && playing(activity).endsWith("/live/room01_ld.flv"));
        assertEquals("已切换到线路2", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.live_play_mode).performClick();
        assertTrue(playing(activity), playing(activity).endsWith("/live/room01_audio.flv"));
        assertEquals("观看视频", ((TextView) activity.findViewById(R.id.live_play_mode)).getText().toString());
        activity.findViewById(R.id.live_play_mode).performClick();
        activity.findViewById(R.id.live_source).performClick();
        assertTrue(playing(activity), playing(activity).startsWith(line1.substring(0, line1.indexOf("/live/"))));
    }
}
