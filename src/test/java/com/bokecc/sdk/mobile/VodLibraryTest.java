/*
 * Tests the VOD library, namely DWMediaPlayer, DWIjkMediaPlayer and DWMediaAD, against
 * VodCloudStub served by StubServers. setUp seeds account U1 with key K1, video V1 with a
 * subtitle, and an ad for V1, and makes every ShadowMediaPlayer source 60 s long. Each test
 * requests play info or an ad, then waits for a listener callback or for statistics that
 * VodCloudStub records. AtomicReference holders carry results from callback threads to the polling
 * test.
 */
package com.bokecc.sdk.mobile;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.ad.DWMediaAD;
import com.bokecc.sdk.mobile.ad.DWMediaADListener;
import com.bokecc.sdk.mobile.ad.FrontADInfo;
import com.bokecc.sdk.mobile.ad.PauseADInfo;
import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.bokecc.sdk.mobile.play.OnDreamWinErrorListener;
import com.bokecc.sdk.mobile.play.OnSubtitleMsgListener;
import com.bokecc.stubs.StubServers;
import com.bokecc.stubs.VodCloudStub;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The VOD library against the video-cloud stand-in: play by id and ads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VodLibraryTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // @Config uses a plain Application, so AppCore is initialised by hand before the servers
        // start.
        AppCore.init(app);
        StubServers.start();
        VodCloudStub.addAccount("U1", "K1");
        // The "中文" subtitle set here is the one the subtitle listener must report.
        VodCloudStub.addVideo("U1", "V1", "第一课", 0, new int[] {10, 20}, new int[0], "中文");
        // The front-ad test expects ad id 7, a 15 s time and 5 s skip time from these values.
        VodCloudStub.setAd("V1", 7, 15, 5, "https://courses.example/ad");
        // the media device: every source lasts 60 s and prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static boolean statisticReceived(String path, String... parts) {
        // True when any recorded statistic starts with the path and contains every part; an empty
        // parts list matches on the path alone.
        return VodCloudStub.statistics().stream().anyMatch(s -> s.startsWith(path) && Arrays.stream(parts).allMatch(s::contains));
    }

    @Test
    public void playsVideoByIdWithSubtitleAndStatistics() throws Exception {
        DWMediaPlayer player = new DWMediaPlayer();
        AtomicReference<Boolean> prepared = new AtomicReference<>();
        AtomicReference<String> subtitle = new AtomicReference<>();
        player.setVideoPlayInfo("V1", "U1", "K1", null, app);
        player.setOnPreparedListener(mp -> prepared.set(true));
        player.setOnSubtitleMsgListener(new OnSubtitleMsgListener() {
            @Override
            public void onSubtitleMsg(String name, int sort, String url, String font, int size, String color,
                    String surroundColor, double bottom, String code) {
                subtitle.set(name + " " + url);
            }

            @Override
            public void onSecSubtitleMsg(String name, int sort, String url, String font, int size, String color,
                    String surroundColor, double bottom, String code) {
            }

            @Override
            public void onDefSubtitle(int srtId) {
            }
        });
        player.prepareAsync();
        waitFor(() -> prepared.get() != null);

        // The subtitle URL is served by StubServers at /subtitle/<video id>.srt.
        assertEquals("中文 " + StubServers.address() + "/subtitle/V1.srt", subtitle.get());
        waitFor(() -> statisticReceived("/flash/playlog", "stage=10", "status=1", "videoid=V1"));
        // The reported video_duration of 60000 comes from the MediaInfo set in setUp.
        waitFor(() -> statisticReceived("/flash/playlog", "stage=31", "videoid=V1", "video_duration=60000"));
        player.release();
    }

    @Test
    public void playInfoWithWrongSigningKeyReportsRequestFail() throws Exception {
        DWMediaPlayer player = new DWMediaPlayer();
        AtomicReference<HuodeException> error = new AtomicReference<>();
        // The signing key does not match the account's K1, so the play-info request fails with the
        // error code 108 checked below.
        player.setVideoPlayInfo("V1", "U1", "not-the-key", null, app);
        // The cast fixes the target type of the method reference error::set.
        player.setOnDreamWinErrorListener((OnDreamWinErrorListener) error::set);
        player.prepareAsync();
        waitFor(() -> error.get() != null);
        assertEquals(108, error.get().getIntErrorCode());
        player.release();
    }

    /** Audio asked for, only video copies given: both players play the video; the blocking prepare returns prepared. */
    @Test
    public void audioOnlyWithOnlyVideoCopiesPlaysTheVideo() throws Exception {
        DWMediaPlayer player = new DWMediaPlayer();
        player.setVideoPlayInfo("V1", "U1", "K1", null, app);
        player.setAudioPlay(true);
        // The blocking prepare returns only after play info is loaded, so the state can be checked
        // at once.
        player.prepare();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        player.release();

        DWIjkMediaPlayer ijkPlayer = new DWIjkMediaPlayer();
        AtomicReference<Boolean> prepared = new AtomicReference<>();
        ijkPlayer.setVideoPlayInfo("V1", "U1", "K1", null, app);
        ijkPlayer.setAudioPlay(true);
        ijkPlayer.setOnPreparedListener(mp -> prepared.set(true));
        // The IJK player is prepared asynchronously, so the test waits for its prepared callback.
        ijkPlayer.prepareAsync();
        waitFor(() -> prepared.get() != null);
        ijkPlayer.release();
    }

    /** A player released while its play info is still loading reports nothing afterwards. */
    @Test
    public void releasedWhileLoadingStaysSilent() throws Exception {
        DWMediaPlayer player = new DWMediaPlayer();
        AtomicReference<HuodeException> error = new AtomicReference<>();
        player.setVideoPlayInfo("V1", "U1", "K1", null, app);
        player.setOnDreamWinErrorListener((OnDreamWinErrorListener) error::set);
        // With EMULATE, a call in a wrong state behaves as on a device instead of throwing in the
        // shadow.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);   // as a device's player
        player.prepareAsync();
        // Released right after prepareAsync, while the play info is still being fetched.
        player.release();
        // Gives the fetch a full second to finish; no error may reach the listener in that time.
        Thread.sleep(1000);
        assertNull(error.get());
    }

    /**
     * One slot for whichever callback fires; each test triggers one request, so the first value
     * set is the answer.
     */
    private static final class AdResults implements DWMediaADListener {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onFrontAD(FrontADInfo info) {
            result.set(info);
        }

        @Override
        public void onFrontADError(HuodeException e) {
            result.set(e);
        }

        @Override
        public void onPauseAD(PauseADInfo info) {
            result.set(info);
        }

        @Override
        public void onPauseADError(HuodeException e) {
            result.set(e);
        }
    }

    @Test
    public void frontAdOfTheVideoReachesTheListener() throws Exception {
        AdResults results = new AdResults();
        new DWMediaAD(results, "U1", "V1").getFrontAD();
        waitFor(() -> results.result.get() != null);
        FrontADInfo info = (FrontADInfo) results.result.get();
        assertEquals(15, info.getTime());
        assertEquals(5, info.getSkipTime());
        assertTrue(info.isVideo());
        // The ad material is served from StubServers' address under /ads/<ad id>.mp4.
        assertEquals(StubServers.address() + "/ads/7.mp4", info.getAd().get(0).getMaterial());
        assertTrue(info.getAd().get(0).getClickurl().contains("adid=7"));
    }

    @Test
    public void pauseAdRefusedByServerReachesOnPauseADError() throws Exception {
        AdResults results = new AdResults();
        // U2 was never added as an account, so the server refuses and the error listener gets code
        // 314 with message "2 ".
        new DWMediaAD(results, "U2", "V1").getPauseAD();
        waitFor(() -> results.result.get() != null);
        HuodeException e = (HuodeException) results.result.get();
        assertEquals(314, e.getIntErrorCode());
        assertEquals("2 ", e.getMessage());
    }
}
