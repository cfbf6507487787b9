/*
 * Runs four library features one after another inside a single Robolectric test, each against the
 * servers StubServers.start brings up. These are a local replay from files ReplayCloudStub writes,
 * a flexible replay logged in with a token from replayLogin, a VOD played by id with a definition
 * switch, and three ad requests. Events turns the replay callbacks into text lines that are both
 * printed and checked by the waitFor conditions; the VOD and ad steps use their own lists the same
 * way. Playback is moved forward by advancing Robolectric's main-looper clock, and each step waits
 * on reported events rather than fixed sleeps.
 */
package com.bokecc;

import static com.bokecc.szmainmodule.Screens.waitFor;

import android.app.Application;

import com.bokecc.sdk.mobile.ad.DWMediaAD;
import com.bokecc.sdk.mobile.ad.DWMediaADListener;
import com.bokecc.sdk.mobile.ad.FrontADInfo;
import com.bokecc.sdk.mobile.ad.PauseADInfo;
import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplayListener;
import com.bokecc.sdk.mobile.live.replay.flexible.DWLiveFlexibleReplay;
import com.bokecc.sdk.mobile.live.replay.flexible.DWLiveFlexibleReplayListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.bokecc.stubs.ReplayCloudStub;
import com.bokecc.stubs.StubServers;
import com.bokecc.stubs.VodCloudStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The library's example (README "Library example"): under Robolectric, against the stand-in servers, it plays a
 * downloaded replay from a folder the run makes (DWLiveLocalReplay), a flexible replay (DWLiveFlexibleReplay), a
 * VOD by id (DWMediaPlayer) and asks for a video's pre-roll and pause ads (DWMediaAD), printing what each reports.
 */
public class LibraryExample {

    public static void main(String[] args) {
        // Set before the runner starts, so Robolectric does not use its preinstrumented Android
        // jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(Run.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1); // Robolectric's main thread is not a daemon
    }

    /** A viewer token as the app makes one: time$md5(time + token salt)[9,24). */
    public static ReplayLoginInfo replayLogin(String recordId, String salt) {
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setUserId("1");
        info.setRoomId("LIVEROOM01");
        info.setRecordId(recordId);
        info.setViewerName("张三$13800000001");
        long time = System.currentTimeMillis();
        // The token is the millisecond time, a dollar sign, and characters 9 to 23 of the
        // 32-hex-digit MD5 of time followed by salt: 15 characters in all. The same time value
        // appears in both halves.
        info.setViewerToken(time + "$" + Md5Encrypt.md5(time + salt).substring(9, 24));
        return info;
    }

    /** Prints and keeps what the replay libraries report. */
    public static class Events implements DWLiveLocalReplayListener, DWLiveFlexibleReplayListener {
        /**
         * Copy-on-write, so the test thread can scan the lines in has and playedTo while library
         * callbacks add to them.
         */
        public final List<String> lines = new CopyOnWriteArrayList<>();

        void report(String line) {
            lines.add(line);
            System.out.println("  " + line);
        }

        public boolean has(String line) {
            return lines.contains(line);
        }

        /** Whether a play time of at least this many ms was reported. */
        public boolean playedTo(long millis) {
            // Parses the number after the five-character "time " prefix, so for example "time
            // 30500" counts for any limit up to 30500.
            return lines.stream().anyMatch(l -> l.startsWith("time ") && Long.parseLong(l.substring(5)) >= millis);
        }

        @Override
        public void onInfo(TemplateInfo templateInfo, RoomInfo roomInfo) {
            report("info " + roomInfo.getName() + " / " + templateInfo.getName());
        }

        @Override
        public void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> msgs) {
            // Only the count and the first entry are reported; chat and questions below do the
            // same.
            report("broadcasts " + msgs.size() + ", first: " + msgs.get(0).getContent());
        }

        @Override
        public void onChatMessage(TreeSet<ReplayChatMsg> msgs) {
            report("chat " + msgs.size() + ", first: " + msgs.first().getUserName() + "：" + msgs.first().getContent());
        }

        @Override
        public void onQuestionAnswer(TreeSet<ReplayQAMsg> qa) {
            report("questions " + qa.size() + ", first: " + qa.first().getReplayQuestionMsg().getContent()
                    + " answers " + qa.first().getReplayAnswerMsgs().size());
        }

        @Override
        public void onPageInfoList(ArrayList<ReplayPageInfo> pages) {
            report("document pages " + pages.size());
        }

        @Override
        public void onPageChange(String docId, String docName, int page, int total) {
            report("page " + docId + " " + page + "/" + total);
        }

        @Override
        public void onInitFinished() {
            report("init finished");
        }

        @Override
        public void onException(DWLiveException e) {
            report("error " + e.getMessage());
        }

        @Override
        public void onLogin(RoomInfo roomInfo, TemplateInfo templateInfo) {
            report("login " + roomInfo.getName());
        }

        @Override
        public void onLoginFailed(String msg) {
            report("login failed " + msg);
        }

        @Override
        public void onPrepared() {
            report("prepared");
        }

        @Override
        public void onPlayStatusChange(boolean on) {
            report("playing " + on);
        }

        @Override
        public void onCompletion() {
            report("completed");
        }

        @Override
        public void onDuration(long duration) {
            report("duration " + duration);
        }

        @Override
        public void onPlayTime(long time) {
            // A value already in lines is not added again, so three calls with 1000 leave a single
            // "time 1000" line.
            if (!has("time " + time)) {
                report("time " + time);
            }
        }

        @Override
        public void onBufferStart() {
            report("buffering");
        }

        @Override
        public void onBufferEnd() {
            report("buffered");
        }
    }

    /**
     * Runs with a plain Application instead of the manifest's, so AppCore.init is called by hand
     * at the start of run.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            AppCore.init(app);
            System.out.println("stand-in servers: " + StubServers.start());

            File dir = new File(app.getFilesDir(), "replay/REC0102");
            // ReplayCloudStub writes the downloaded files for record REC0102 under the app's files
            // directory, and the local replay is pointed at this folder.
            ReplayCloudStub.writeDownload("REC0102", dir);
            System.out.println("=== DWLiveLocalReplay: a downloaded replay from " + dir + " (no network)");
            Events local = new Events();
            IjkMediaPlayer player = new IjkMediaPlayer();
            DWLiveLocalReplay.getInstance().setReplayParams(local, player, new DocView(app), dir.getPath());
            DWLiveLocalReplay.getInstance().start(null);
            // The clock is moved only after initialization has been reported.
            waitFor(() -> local.has("init finished"));
            // Advances Robolectric's main-looper clock by 95 seconds and runs whatever falls due
            // in that span, so the replay reaches later document pages without real waiting.
            ShadowLooper.idleMainLooper(95, TimeUnit.SECONDS);
            // After those 95 seconds, the expected position is page 2 of 3 of document DOC01, in
            // the form onPageChange reports it.
            waitFor(() -> local.has("page DOC01 2/3"));
            DWLiveLocalReplay.getInstance().stop();

            System.out.println("=== DWLiveFlexibleReplay: the library plays the replay REC0102 itself");
            Events flexible = new Events();
            DWLiveFlexibleReplay.getInstance().setDWLiveFlexibleReplayListener(flexible);
            // Logs in with a token that replayLogin makes from the salt given here.
            DWLiveFlexibleReplay.getInstance().startPlayReplay(app, replayLogin("REC0102", "YOUR_TOKEN_SALT"));
            waitFor(() -> flexible.has("playing true"));
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            // After moving the clock 30 seconds, waits until a play time of at least 30000 ms has
            // been reported.
            waitFor(() -> flexible.playedTo(30000));
            DWLiveFlexibleReplay.getInstance().onPause();
            DWLiveFlexibleReplay.getInstance().onDestroy();

            System.out.println("=== DWMediaPlayer: the VOD V1 by id");
            // Registers account U1 with key K1 and the video V1 in VodCloudStub; the player and
            // the ad requests below ask for exactly these ids.
            VodCloudStub.addAccount("U1", "K1");
            VodCloudStub.addVideo("U1", "V1", "第一课", 0, new int[] {10, 20}, new int[0], "中文");
            VodCloudStub.setAd("V1", 7, 15, 5, "https://courses.example/ad");
            // Every data source that Robolectric's MediaPlayer shadow sees reports a 60000 ms
            // duration with no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            DWMediaPlayer vod = new DWMediaPlayer();
            // Counts onPrepared calls: the first prepareAsync gives one, and the definition switch
            // below is expected to prepare the player again, giving two.
            List<String> prepared = new CopyOnWriteArrayList<>();
            vod.setVideoPlayInfo("V1", "U1", "K1", null, app);
            vod.setOnPreparedListener(mp -> prepared.add("prepared"));
            vod.prepareAsync();
            waitFor(() -> prepared.size() == 1);
            System.out.println("  definitions " + vod.getDefinitions() + ", playing " + vod.getDefinitionCode());
            // Switches to definition 20, then waits for the second prepare before calling start.
            vod.setDefinition(app, 20);
            waitFor(() -> prepared.size() == 2);
            vod.start();
            System.out.println("  chose 20, playing " + vod.getDefinitionCode() + ", duration " + vod.getDuration() + " ms");
            // Waits until VodCloudStub has recorded a statistics report containing stage=31, then
            // prints every report it received.
            waitFor(() -> VodCloudStub.statistics().stream().anyMatch(s -> s.contains("stage=31")));
            VodCloudStub.statistics().forEach(s -> System.out.println("  statistics " + s));
            vod.release();

            System.out.println("=== DWMediaAD: pre-roll and pause ads of V1, and the pause ad for a user the cloud refuses");
            List<String> ads = new CopyOnWriteArrayList<>();
            // Each callback appends one line, and the waits below expect each request to add
            // exactly one. The list sizes 1, 2 and 3 therefore mark each request as finished in
            // turn.
            DWMediaADListener adListener = new DWMediaADListener() {
                @Override
                public void onFrontAD(FrontADInfo info) {
                    ads.add("pre-roll " + info.getTime() + " s, skip after " + info.getSkipTime() + " s: "
                            + info.getAd().get(0).getMaterial() + " -> " + info.getAd().get(0).getClickurl());
                }

                @Override
                public void onFrontADError(HuodeException e) {
                    ads.add("pre-roll error " + e.getIntErrorCode());
                }

                @Override
                public void onPauseAD(PauseADInfo info) {
                    ads.add("pause ad " + info.getAd().get(0).getMaterial());
                }

                @Override
                public void onPauseADError(HuodeException e) {
                    ads.add("pause ad error " + e.getIntErrorCode() + " " + e.getMessage());
                }
            };
            new DWMediaAD(adListener, "U1", "V1").getFrontAD();
            waitFor(() -> ads.size() == 1);
            new DWMediaAD(adListener, "U1", "V1").getPauseAD();
            waitFor(() -> ads.size() == 2);
            // Only U1 was added to VodCloudStub, so this request for U2 is the one expected to end
            // in onPauseADError.
            new DWMediaAD(adListener, "U2", "V1").getPauseAD();
            waitFor(() -> ads.size() == 3);
            // Printed only after all three answers, so the lines appear in request order.
            ads.forEach(a -> System.out.println("  " + a));
        }
    }
}
