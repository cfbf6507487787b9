package com.bokecc.sdk.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.bokecc.stubs.StubServers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J29's library half: DWLive logs in to a live room on the stand-in video cloud, through the server setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DWLiveLoginTest {

    private final CountDownLatch done = new CountDownLatch(1);
    private RoomInfo room;
    private Viewer viewer;
    private TemplateInfo template;
    private PublishInfo publish;
    private DWLiveException error;

    @Before
    public void setUp() throws Exception {
        AppCore.init(RuntimeEnvironment.getApplication());
        StubServers.start();
    }

    /** Logs in as the app's adapters do (name$account, time$md5(time + salt)[9,24)) and waits for the callback. */
    private void login(String roomId, String tokenSalt) throws InterruptedException {
        LoginInfo info = new LoginInfo();
        info.setRoomId(roomId);
        info.setUserId("CCUSER1001");
        info.setViewerName("张三$13800000001");
        long time = System.currentTimeMillis();
        info.setViewerToken(time + "$" + Md5Encrypt.md5(time + tokenSalt).substring(9, 24));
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

    @Test
    public void wrongViewerTokenReachesOnException() throws Exception {
        login("LIVEROOM01", "WRONG_SALT");

        assertEquals(ErrorCode.INVALID_REQUEST, error.getErrorCode());
        assertEquals("观看者令牌校验失败 ", error.getMessage());
    }
}
