package com.bokecc.sdk.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplay;
import com.bokecc.sdk.mobile.live.rtc.RtcClient;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.flexible.DWLiveFlexibleReplay;
import com.bokecc.sdk.mobile.live.replay.flexible.DWLiveFlexibleReplayListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.bokecc.stubs.LiveCloudStub;
import com.bokecc.stubs.LiveSocketStub;
import com.bokecc.stubs.StubServers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.webrtc.SurfaceViewRenderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The library halves of J29-J40 on the stand-in video cloud, reached through the server setting: DWLive logs in,
 * plays and joins its room socket (user count, chat), asks questions (J33), follows page turns (J34), signs in and
 * votes (J35), answers a practice (J36) and calls the teacher (J37); DWLiveReplay (J38) and DWLiveFlexibleReplay (J40)
 * log in and play a recording with its chat and Q&A; DWLiveLocalReplay (J39) plays a downloaded one.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveSdkTest {

    private final CountDownLatch done = new CountDownLatch(1);
    private RoomInfo room;
    private Viewer viewer;
    private TemplateInfo template;
    private PublishInfo publish;
    private DWLiveException error;
    private volatile String dataSource;

    @Before
    public void setUp() throws Exception {
        AppCore.init(RuntimeEnvironment.getApplication());
        StubServers.start();
    }

    /** A viewer token as the app's adapters make it: time$md5(time + salt)[9,24). */
    private static String token(String tokenSalt) {
        long time = System.currentTimeMillis();
        return time + "$" + Md5Encrypt.md5(time + tokenSalt).substring(9, 24);
    }

    /** Logs in as the app's adapters do (viewer name name$account) and waits for the callback. */
    private void login(String roomId, String tokenSalt) throws InterruptedException {
        LoginInfo info = new LoginInfo();
        info.setRoomId(roomId);
        info.setUserId("CCUSER1001");
        info.setViewerName("张三$13800000001");
        info.setViewerToken(token(tokenSalt));
        DWLive.getInstance().setDWLiveLoginParams(new DWLiveLoginListener() {
            @Override
            public void onLogin(TemplateInfo templateInfo, Viewer v, RoomInfo roomInfo, PublishInfo publishInfo) {
                template = templateInfo;
                viewer = v;
                room = roomInfo;
                publish = publishInfo;
                done.countDown();
            }

            @Override
            public void onException(DWLiveException exception) {
                error = exception;
                done.countDown();
            }
        }, info);
        DWLive.getInstance().startLogin();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void loginReportsTheRoomItAskedFor() throws Exception {
        login("LIVEROOM01", "YOUR_TOKEN_SALT");

        assertEquals(null, error);
        assertEquals("LIVEROOM01", room.getId());
        assertEquals("高一数学·函数与导数", room.getName());
        assertEquals("张三$13800000001", viewer.getName());
        assertNotNull(viewer.getKey());
        assertEquals("1", template.getPdfView());
        assertEquals("1280x720", publish.getResolution());
        assertEquals(room, DWLive.getInstance().getRoomInfo());
        assertEquals("上课前请准备好笔记本", DWLive.getInstance().getAnnouncement());
    }

    /** A listener of the given type that records every callback as method name, first argument and all arguments. */
    private static <T> T recorder(Class<T> type, final List<Object[]> calls) {
        return type.cast(Proxy.newProxyInstance(LiveSdkTest.class.getClassLoader(),
                new Class<?>[]{type}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(new Object[]{method.getName(), args == null ? null : args[0], args});
                        return null;
                    }
                }));
    }

    /** The first argument of the first call of that name, waiting up to 10 s for it. */
    private static Object first(List<Object[]> calls, String name) throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    return call[1];
                }
            }
        }
        StringBuilder seen = new StringBuilder();
        for (Object[] call : calls) {
            seen.append(call[0]).append('=').append(call[1]).append(' ');
        }
        throw new AssertionError("no " + name + " in " + seen);
    }

    @Test
    public void startPlaysTheStreamAndJoinsTheRoomSocket() throws Exception {
        login("LIVEROOM01", "YOUR_TOKEN_SALT");
        List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
        Application app = RuntimeEnvironment.getApplication();
        DWLivePlayer player = new DWLivePlayer(app) {
            @Override
            public void setDataSource(String path) throws IOException {
                dataSource = path;
                super.setDataSource(path);
            }
        };
        DWLive.getInstance().setDWLivePlayParams(recorder(DWLiveListener.class, calls), app, null, player);
        DWLive.getInstance().start(new Surface(new SurfaceTexture(0)));

        assertEquals(DWLive.PlayStatus.PLAYING, first(calls, "onLiveStatus"));
        assertEquals(StubServers.address() + "/live/room01.flv", dataSource);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && !LiveCloudStub.reports.toString().contains("/api/live/play?"); i++) {
            Thread.sleep(100);
        }
        assertTrue(LiveCloudStub.reports.toString(), LiveCloudStub.reports.toString().matches(
                ".*/api/live/play\\?[^,]*roomid=LIVEROOM01[^,]*liveid=LIVE0101[^,]*result=0.*"));

        // the room socket: authorized (history and docs fetched), the user count, a chat message round trip
        assertEquals(1, first(calls, "onInitFinished"));
        assertEquals(1, first(calls, "onUserCountMessage"));
        DWLive.getInstance().sendPublicChatMsg("老师好");
        ChatMessage chat = (ChatMessage) first(calls, "onPublicChatMessage");
        assertEquals("老师好", chat.getMessage());
        assertEquals(DWLive.getInstance().getViewer().getId(), chat.getUserId());
    }

    /** Logs in to the live room and joins it (play and room socket), recording the DWLiveListener calls. */
    private List<Object[]> joinRoom() throws Exception {
        return joinRoom(null);
    }

    private List<Object[]> joinRoom(DocView docView) throws Exception {
        login("LIVEROOM01", "YOUR_TOKEN_SALT");
        List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
        Application app = RuntimeEnvironment.getApplication();
        DWLive.getInstance().setDWLivePlayParams(recorder(DWLiveListener.class, calls), app, docView, new DWLivePlayer(app));
        DWLive.getInstance().start(new Surface(new SurfaceTexture(0)));
        first(calls, "onInitFinished");
        return calls;
    }

    @Test
    public void questionGoesToTheRoomAndOnlyTheAskerGetsAPrivateAnswer() throws Exception {
        List<Object[]> calls = joinRoom();
        DWLive.getInstance().sendQuestionMsg("导数为零一定是极值点吗？");
        Question question = (Question) first(calls, "onQuestion");
        assertEquals("导数为零一定是极值点吗？", question.getContent());
        assertEquals(DWLive.getInstance().getViewer().getId(), question.getQuestionUserId());

        LiveSocketStub.answer("LIVEROOM01", "Q0", "下课前布置", true);
        LiveSocketStub.answer("LIVEROOM01", question.getId(), "不一定，还要看两侧单调性", true);
        assertEquals("不一定，还要看两侧单调性", ((Answer) first(calls, "onAnswer")).getContent());
    }

    @Test
    public void pageTurnReachesTheRoomAndTheHistoryOfLaterViewers() throws Exception {
        DocView docView = new DocView(RuntimeEnvironment.getApplication());
        List<Object[]> calls = joinRoom(docView);
        LiveSocketStub.changePage("LIVEROOM01", "DOC01", "函数与导数.pdf", 2, 3);
        assertEquals("DOC01", first(calls, "onPageChange"));

        List<Object[]> later = joinRoom(docView);
        first(later, "onPageChange");
        for (Object[] call : later) {
            if (call[0].equals("onPageChange")) {
                assertEquals("[DOC01, 函数与导数.pdf, 2, 3]", Arrays.toString((Object[]) call[2]));
            }
        }
    }

    @Test
    public void rollcallSignInAndVoteAnswerReachTheTeacher() throws Exception {
        List<Object[]> calls = joinRoom();
        String viewerId = DWLive.getInstance().getViewer().getId();
        String rollcall = LiveSocketStub.startRollcall("LIVEROOM01", 30);
        assertEquals(30, first(calls, "onRollCall"));
        DWLive.getInstance().sendRollCall();
        for (int i = 0; i < 50 && !LiveSocketStub.signedIn(rollcall).contains(viewerId); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(viewerId), LiveSocketStub.signedIn(rollcall));

        String vote = LiveSocketStub.startVote("LIVEROOM01", 4, 0);
        assertEquals(4, first(calls, "onVoteStart"));
        DWLive.getInstance().sendVoteResult(2);
        for (int i = 0; i < 50 && LiveSocketStub.answered(vote) == 0; i++) {
            Thread.sleep(100);
        }
        LiveSocketStub.stopVote("LIVEROOM01", vote, 4);
        first(calls, "onVoteStop");
        JSONObject result = (JSONObject) first(calls, "onVoteResult");
        assertEquals(1, result.getJSONArray("statistics").getJSONObject(2).getInt("count"));
    }

    @Test
    public void publishedPracticeIsAnsweredAndMarked() throws Exception {
        List<Object[]> calls = joinRoom();
        LiveSocketStub.publishPractice("LIVEROOM01");
        PracticeInfo practice = (PracticeInfo) first(calls, "onPracticePublish");
        assertEquals(4, practice.getOptions().size());
        DWLive.getInstance().sendPracticeAnswer(practice.getId(),
                new ArrayList<String>(Arrays.asList(practice.getOptions().get(1).getId())));
        assertEquals(1, ((PracticeSubmitResultInfo) first(calls, "onPracticeSubmitResult")).getAnswerResult());
    }

    @Test
    public void voiceCallWithTheTeacherConnectsAndHangsUp() throws Exception {
        List<Object[]> rtc = new CopyOnWriteArrayList<Object[]>();
        Application app = RuntimeEnvironment.getApplication();
        DWLive.getInstance().setRtcClientParameters(recorder(RtcClient.RtcClientListener.class, rtc),
                new SurfaceViewRenderer(app), new SurfaceViewRenderer(app));
        joinRoom();

        DWLive.getInstance().startVoiceRTCConnect();
        assertEquals("640x480", first(rtc, "onEnterSpeak"));
        String viewerId = DWLive.getInstance().getViewer().getId();
        for (int i = 0; i < 50 && !LiveSocketStub.speakers.getOrDefault(viewerId, "").startsWith("v=0"); i++) {
            Thread.sleep(100);
        }
        assertTrue(LiveSocketStub.speakers.get(viewerId).startsWith("v=0"));

        DWLive.getInstance().disConnectSpeak();
        first(rtc, "onDisconnectSpeak");
        for (int i = 0; i < 50 && LiveSocketStub.speakers.containsKey(viewerId); i++) {
            Thread.sleep(100);
        }
        assertTrue(!LiveSocketStub.speakers.containsKey(viewerId));
    }

    @Test
    public void wrongViewerTokenReachesOnException() throws Exception {
        login("LIVEROOM01", "WRONG_SALT");

        assertEquals(ErrorCode.INVALID_REQUEST, error.getErrorCode());
        assertEquals("观看者令牌校验失败 ", error.getMessage());
    }

    @Test
    public void replayLogsInThenPlaysTheRecordingWithItsChatAndAnswers() throws Exception {
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setRoomId("LIVEROOM01");
        info.setUserId("CCUSER1001");
        info.setRecordId("REC0101");
        info.setViewerName("张三$13800000001");
        info.setViewerToken(token("YOUR_TOKEN_SALT"));
        DWLiveReplay.getInstance().setLoginParams(new DWLiveReplayLoginListener() {
            @Override
            public void onLogin(TemplateInfo templateInfo) {
                template = templateInfo;
                done.countDown();
            }

            @Override
            public void onException(DWLiveException exception) {
                error = exception;
                done.countDown();
            }
        }, info);
        DWLiveReplay.getInstance().startLogin();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(null, error);
        assertEquals("1", template.getPdfView());
        assertEquals("LIVEROOM01", DWLiveReplay.getInstance().getRoomInfo().getId());
        assertEquals("张三$13800000001", DWLiveReplay.getInstance().getViewer().getName());

        List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
        Application app = RuntimeEnvironment.getApplication();
        DWReplayPlayer player = new DWReplayPlayer(app) {
            @Override
            public void setDataSource(String path) throws IOException {
                dataSource = path;
                super.setDataSource(path);
            }
        };
        DWLiveReplay.getInstance().setReplayParams(recorder(DWLiveReplayListener.class, calls), app);
        DWLiveReplay.getInstance().setReplayPlayer(player);
        DWLiveReplay.getInstance().start(new Surface(new SurfaceTexture(0)));
        first(calls, "onInitFinished");

        assertTrue(dataSource.matches("http://127\\.0\\.0\\.1:\\d+/\\?url=" + java.net.URLEncoder.encode(StubServers.address() + "/replay/RV0101.mp4", "UTF-8"))); // through the local DRM server
        assertChatAndAnswer(calls);
        for (Object[] call : calls) {
            assertTrue(!call[0].equals("onException"));
        }
    }

    /** The recording's chat in time order, and its question with the public answer. */
    private static void assertChatAndAnswer(List<Object[]> calls) throws InterruptedException {
        assertEquals("[老师好, 同学们好]", contents(first(calls, "onChatMessage")));
        ReplayQAMsg qa = ((TreeSet<ReplayQAMsg>) first(calls, "onQuestionAnswer")).first();
        assertEquals("导数为零一定是极值点吗？", qa.getReplayQuestionMsg().getContent());
        assertEquals("不一定，还要看两侧单调性", qa.getReplayAnswerMsgs().iterator().next().getContent());
    }

    @Test
    public void flexibleReplayLogsInPlaysAndHandsOverChatAndAnswers() throws Exception {
        ReplayLoginInfo info = new ReplayLoginInfo();
        info.setRoomId("LIVEROOM01");
        info.setUserId("CCUSER1001");
        info.setRecordId("REC0101");
        info.setViewerName("张三$13800000001");
        info.setViewerToken(token("YOUR_TOKEN_SALT"));
        List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
        DWLiveFlexibleReplay replay = DWLiveFlexibleReplay.getInstance();
        replay.setDWLiveFlexibleReplayListener(recorder(DWLiveFlexibleReplayListener.class, calls));
        replay.setSurface(new Surface(new SurfaceTexture(0)));
        replay.startPlayReplay(RuntimeEnvironment.getApplication(), info);

        assertEquals("LIVEROOM01", ((RoomInfo) first(calls, "onLogin")).getId());
        assertChatAndAnswer(calls);
        shadowOf(Looper.getMainLooper()).idle();
        first(calls, "onPrepared");
        assertTrue((Long) first(calls, "onDuration") > 0);
        assertEquals(true, first(calls, "onPlayStatusChange"));
    }

    private static String contents(Object chat) {
        List<String> texts = new ArrayList<String>();
        for (ReplayChatMsg msg : (TreeSet<ReplayChatMsg>) chat) {
            texts.add(msg.getContent());
        }
        return texts.toString();
    }

    @Test
    public void localReplayPlaysADownloadedRecordingWithItsChatAndAnswers() throws Exception {
        // a downloaded recording as the library reads it: c.mp4 and meta.json (room, template, times, meta)
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/live-seed.json")), "UTF-8"));
        JSONObject room = seed.getJSONArray("rooms").getJSONObject(0);
        JSONObject record = seed.getJSONArray("records").getJSONObject(0);
        JSONObject meta = new JSONObject();
        for (String key : new String[]{"broadcast", "chatLog", "question", "answer", "pageChange", "draw"}) {
            meta.put(key, record.get(key));
        }
        JSONObject datas = new JSONObject().put("template", room.get("template")).put("meta", meta)
                .put("room", new JSONObject(room, new String[]{"name", "desc", "barrage", "playPass"}).put("id", room.get("roomid")))
                .put("startTime", record.get("startTime")).put("endTime", record.get("endTime"));
        File dir = Files.createTempDirectory("replay").toFile();
        Files.write(new File(dir, "meta.json").toPath(), new JSONObject().put("success", true).put("datas", datas).toString().getBytes("UTF-8"));
        Files.write(new File(dir, "c.mp4").toPath(), new byte[16]);

        List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
        DWReplayPlayer player = new DWReplayPlayer(RuntimeEnvironment.getApplication()) {
            @Override
            public void setDataSource(String path) throws IOException {
                dataSource = path;
                super.setDataSource(path);
            }
        };
        DWLiveLocalReplay.getInstance().setReplayParams(recorder(DWLiveLocalReplayListener.class, calls), player, null, dir.getPath());
        DWLiveLocalReplay.getInstance().start(new Surface(new SurfaceTexture(0)));

        assertEquals("1", ((TemplateInfo) first(calls, "onInfo")).getChatView());
        assertChatAndAnswer(calls);
        first(calls, "onInitFinished");
        assertEquals(new File(dir, "c.mp4").getAbsolutePath(), dataSource);
    }
}
