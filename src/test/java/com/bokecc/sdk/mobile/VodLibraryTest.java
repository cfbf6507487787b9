package com.bokecc.sdk.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.ad.DWMediaAD;
import com.bokecc.sdk.mobile.ad.DWMediaADListener;
import com.bokecc.sdk.mobile.ad.FrontADInfo;
import com.bokecc.sdk.mobile.ad.PauseADInfo;
import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.bokecc.sdk.mobile.play.OnDreamWinErrorListener;
import com.bokecc.sdk.mobile.play.OnSubtitleMsgListener;
import com.bokecc.stubs.StubServers;
import com.bokecc.stubs.VodCloudStub;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The VOD library against the video-cloud stand-in: play by id (J42) and ads (J43). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VodLibraryTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppCore.init(app);
        StubServers.start();
        VodCloudStub.addAccount("U1", "K1");
        VodCloudStub.addVideo("U1", "V1", "第一课", 0, new int[] {10, 20}, new int[0], "中文");
        VodCloudStub.setAd("V1", 7, 15, 5, "https://courses.example/ad");
        // the media device: every source lasts 60 s and prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Results arrive on the library's threads; the main looper runs meanwhile. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertNotNull(result.get());
        return result.get();
    }

    private static boolean statisticReceived(String path, String... parts) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String s : VodCloudStub.statistics()) {
                boolean all = s.startsWith(path);
                for (String part : parts) {
                    all &= s.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void playsVideoByIdWithDefinitionsSubtitleAndStatistics() throws Exception {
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
        await(prepared);

        assertEquals("中文 " + StubServers.address() + "/subtitle/V1.srt", subtitle.get());
        Map<String, Integer> definitions = player.getDefinitions();
        assertEquals(2, definitions.size());
        assertEquals(Integer.valueOf(20), definitions.get("高清"));
        assertEquals(10, player.getDefinitionCode());
        assertTrue(statisticReceived("/flash/playlog", "stage=10", "status=1", "videoid=V1"));
        assertTrue(statisticReceived("/flash/playlog", "stage=31", "videoid=V1", "video_duration=60000"));
        player.release();
    }

    @Test
    public void playInfoWithWrongSigningKeyReportsRequestFail() throws Exception {
        DWMediaPlayer player = new DWMediaPlayer();
        AtomicReference<HuodeException> error = new AtomicReference<>();
        player.setVideoPlayInfo("V1", "U1", "not-the-key", null, app);
        player.setOnDreamWinErrorListener((OnDreamWinErrorListener) error::set);
        player.prepareAsync();
        assertEquals(108, await(error).getIntErrorCode());
        player.release();
    }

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
        FrontADInfo info = (FrontADInfo) await(results.result);
        assertEquals(15, info.getTime());
        assertEquals(5, info.getSkipTime());
        assertTrue(info.isVideo());
        assertEquals(StubServers.address() + "/ads/7.mp4", info.getAd().get(0).getMaterial());
        assertTrue(info.getAd().get(0).getClickurl().contains("adid=7"));
    }

    @Test
    public void pauseAdRefusedByServerReachesOnPauseADError() throws Exception {
        AdResults results = new AdResults();
        new DWMediaAD(results, "U2", "V1").getPauseAD();
        HuodeException e = (HuodeException) await(results.result);
        assertEquals(314, e.getIntErrorCode());
        assertEquals("2 ", e.getMessage());
    }
}
