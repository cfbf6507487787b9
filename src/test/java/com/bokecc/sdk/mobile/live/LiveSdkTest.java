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
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.bokecc.stubs.LiveCloudStub;
import com.bokecc.stubs.StubServers;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The library halves of J29-J32 and J38 on the stand-in video cloud, reached through the server setting: DWLive logs
 * in, plays and joins its room socket (user count, chat); DWLiveReplay logs in and plays a recording with its chat and Q&A.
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

    /** A DWLiveListener that hands every callback over as method name and first argument. */
    private static DWLiveListener listener(final List<Object[]> calls) {
        return (DWLiveListener) Proxy.newProxyInstance(LiveSdkTest.class.getClassLoader(),
                new Class<?>[]{DWLiveListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                        return null;
                    }
                });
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
        DWLive.getInstance().setDWLivePlayParams(listener(calls), app, null, player);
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

        final Map<String, Object> calls = new ConcurrentHashMap<String, Object>();
        final CountDownLatch initFinished = new CountDownLatch(1);
        DWLiveReplayListener listener = (DWLiveReplayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DWLiveReplayListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.put(method.getName(), args == null ? "" : args[0]);
                        if (method.getName().equals("onInitFinished")) {
                            initFinished.countDown();
                        }
                        return null;
                    }
                });
        Application app = RuntimeEnvironment.getApplication();
        DWReplayPlayer player = new DWReplayPlayer(app) {
            @Override
            public void setDataSource(String path) throws IOException {
                dataSource = path;
                super.setDataSource(path);
            }
        };
        DWLiveReplay.getInstance().setReplayParams(listener, app);
        DWLiveReplay.getInstance().setReplayPlayer(player);
        DWLiveReplay.getInstance().start(new Surface(new SurfaceTexture(0)));
        assertTrue(initFinished.await(10, TimeUnit.SECONDS));

        assertTrue(dataSource.matches("http://127\\.0\\.0\\.1:\\d+/\\?url=" + java.net.URLEncoder.encode(StubServers.address() + "/replay/RV0101.mp4", "UTF-8"))); // through the local DRM server
        assertEquals("[老师好, 同学们好]", contents(calls.get("onChatMessage")));
        ReplayQAMsg qa = ((TreeSet<ReplayQAMsg>) calls.get("onQuestionAnswer")).first();
        assertEquals("导数为零一定是极值点吗？", qa.getReplayQuestionMsg().getContent());
        assertEquals("不一定，还要看两侧单调性", qa.getReplayAnswerMsgs().iterator().next().getContent());
        assertEquals(null, calls.get("onException"));
    }

    private static String contents(Object chat) {
        List<String> texts = new ArrayList<String>();
        for (ReplayChatMsg msg : (TreeSet<ReplayChatMsg>) chat) {
            texts.add(msg.getContent());
        }
        return texts.toString();
    }
}
