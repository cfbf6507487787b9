/*
 * Plays replays from two sources under Robolectric and checks what each reports. The local path
 * has ReplayCloudStub write a recording into a folder, then DWLiveLocalReplay plays it. The
 * flexible path has DWLiveFlexibleReplay log in through StubServers with a viewer token. Both
 * report into the one LibraryExample.Events listener as text lines, which the tests poll with
 * waitFor and has(...). Play time is moved on by idling the Robolectric main looper rather than by
 * waiting in real time.
 */
package com.bokecc.sdk.mobile.live.replay;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bokecc.AppCore;
import com.bokecc.LibraryExample;
import com.bokecc.sdk.mobile.live.replay.flexible.DWLiveFlexibleReplay;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.stubs.ReplayCloudStub;
import com.bokecc.stubs.StubServers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** A downloaded replay (DWLiveLocalReplay) and a flexible replay (DWLiveFlexibleReplay) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplayLibraryTest {

    private Application app;
    /**
     * JUnit builds a fresh test instance for each test method, so every test starts with an empty
     * event record.
     */
    private final LibraryExample.Events events = new LibraryExample.Events();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app core is initialised and the stub servers are started before every test, so each
        // test can play or log in straight away.
        AppCore.init(app);
        StubServers.start();
    }

    /**
     * Each call builds a new IjkMediaPlayer and DocView, hands them over with the folder path, and
     * starts playback with a null argument.
     */
    private void playLocal(File dir) {
        IjkMediaPlayer player = new IjkMediaPlayer();
        DWLiveLocalReplay.getInstance().setReplayParams(events, player, new DocView(app), dir.getPath());
        DWLiveLocalReplay.getInstance().start(null);
    }

    /** The chat and answers (the private answer left out) come from the folder; the document pages follow the play position. */
    @Test
    public void downloadedReplayTurnsItsPagesAsItPlays() throws Exception {
        File dir = new File(app.getFilesDir(), "download/REC0102");
        ReplayCloudStub.writeDownload("REC0102", dir);
        playLocal(dir);
        // Only the first page event is waited for. The chat and question checks after it do not
        // wait, so they count on those events being recorded by the time page 1 appears.
        waitFor(() -> events.has("page DOC01 1/3"));
        assertTrue(events.has("chat 3, first: 张三：老师好"));
        assertTrue(events.has("questions 2, first: 导数的几何意义是什么？ answers 1"));
        assertFalse(events.has("page DOC01 2/3"));   // the second page comes at 90 s
        // Idling the main looper for 95 seconds moves playback past the 90-second mark, where the
        // second page is due.
        ShadowLooper.idleMainLooper(95, TimeUnit.SECONDS);
        waitFor(() -> events.has("page DOC01 2/3"));
        DWLiveLocalReplay.getInstance().stop();
    }

    @Test
    public void folderWithoutItsInfoFileReportsTheError() throws Exception {
        File dir = new File(app.getFilesDir(), "download/empty");
        // The folder is created but left empty, so the error comes from the missing info file and
        // not from a missing folder.
        assertTrue(dir.mkdirs());
        playLocal(dir);
        // The expected message ends with a space, and has(...) is given it exactly like that.
        waitFor(() -> events.has("error 返回信息失败 "));
    }

    /** The library logs in, hands over the chat and answers, starts its player once prepared and reports the play time. */
    @Test
    public void flexibleReplayReportsThePlayTimeUntilPaused() throws Exception {
        DWLiveFlexibleReplay replay = DWLiveFlexibleReplay.getInstance();
        replay.setDWLiveFlexibleReplayListener(events);
        // The same salt that signs the recording's token here is what lets the login pass; the
        // last test changes only the salt and expects a token check failure.
        replay.startPlayReplay(app, LibraryExample.replayLogin("REC0102", "YOUR_TOKEN_SALT"));
        waitFor(() -> events.has("playing true"));
        assertTrue(events.has("login 高一数学·函数与导数"));
        waitFor(() -> events.has("chat 3, first: 张三：老师好") && events.has("questions 2, first: 导数的几何意义是什么？ answers 1"));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // playedTo takes milliseconds, so 30000 is the 30 seconds idled just above.
        waitFor(() -> events.playedTo(30000));
        replay.onPause();
        // This is checked without waiting, so onPause must report the stopped state before it
        // returns.
        assertTrue(events.has("playing false"));
        replay.onDestroy();
    }

    @Test
    public void flexibleReplayWithAWrongViewerTokenFailsLogin() throws Exception {
        DWLiveFlexibleReplay.getInstance().setDWLiveFlexibleReplayListener(events);
        DWLiveFlexibleReplay.getInstance().startPlayReplay(app, LibraryExample.replayLogin("REC0102", "another salt"));
        waitFor(() -> events.has("login failed 登录回放直播间失败，DWLiveException ：观看者令牌校验失败 "));
    }
}
