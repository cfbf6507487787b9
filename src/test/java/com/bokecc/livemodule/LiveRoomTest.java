/*
 * Robolectric tests that walk a viewer from a timetable lesson into LivePlayActivity, then check
 * what reaches the screen and what reaches LiveSocketStub and LiveCloudStub. setUp seeds the
 * account prefs and starts StubServers. Each test enters either through the program's own screens
 * (fromProgramsTimetable) or through a TimeTableAdapter bound inside a bare host activity
 * (tapLesson). started() then takes the LivePlayActivity intent, and open() builds the activity
 * and fires its surface callback. Socket and HTTP answers arrive off the main thread, so most
 * checks poll with waitFor and the BooleanSupplier helpers. tearDown destroys the room screen and
 * lets the other viewer leave before draining the main looper.
 */
package com.bokecc.livemodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.onlineeducation.R;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.pojo.PlayInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;
import com.bokecc.stubs.LiveCloudStub;
import com.bokecc.stubs.LiveSocketStub;
import com.bokecc.stubs.StubServers;
import com.bokecc.szmainmodule.adapter.TimeTableAdapter;
import com.bokecc.szmainmodule.bean.TimeTableInfo;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A lesson of the week timetable enters the live room (one test from the program's start, the others through the timetable's adapter as a second seeded user); LivePlayActivity drives the live library against the stand-in cloud and room server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LiveRoomTest {

    /**
     * Room id used by enter() and by every LiveSocketStub call, so this viewer and the other
     * viewer share one room.
     */
    static final String ROOM = "LIVEROOM01";
    private Application app;
    /**
     * Set by open(); a second open() in the same test overwrites it, so tearDown destroys only the
     * latest activity.
     */
    private ActivityController<LivePlayActivity> controller;
    /**
     * Second viewer that joins the room socket directly; it stays null in tests that don't join
     * one, and tearDown only calls leave() when it is set.
     */
    private LiveSocketStub.OtherViewer other;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // @Config replaces the app's own Application with a plain one, so AppCore has to be
        // initialised by hand here.
        AppCore.init(app);
        StubServers.start();
        // The chat and Q&A assertions expect this viewer as name$phone built from these prefs,
        // e.g. "李四$13800000002".
        AccountPrefs.setUserId(app, "1");
        AccountPrefs.setUserName(app, "李四");
        AccountPrefs.setUserPhone(app, "13800000002");
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            // Pause, stop, destroy follow the lifecycle order, so the activity leaves the room
            // before the other viewer does.
            controller.pause().stop().destroy();
        }
        if (other != null) {
            other.leave();
        }
        // the room's last events (sent before the sockets closed) still reach the main looper here, not in the next test
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The program from the school screen: school code, login as the seed user who took the live course, Me tab,
     *  week timetable, the day of the lesson that started ten minutes ago, "进入直播间". */
    private Intent fromProgramsTimetable() throws Exception {
        // This login uses the other seed user, so the first test expects that user's name$phone,
        // not the one from setUp.
        Activity main = com.bokecc.szmainmodule.Screens.start("13800000001", "abc123456");
        // Opens the timetable on the day of a moment 10 × 60000 = 600000 ms ago.
        RecyclerView lessons = com.bokecc.szmainmodule.Screens.timetable(main, System.currentTimeMillis() - 10 * 60000L);
        // Only rows the RecyclerView has laid out are children; if none carries the title, nothing
        // is clicked and started() has no intent to find.
        for (int i = 0; i < lessons.getChildCount(); i++) {
            TextView title = lessons.getChildAt(i).findViewById(R.id.tv_class_title);
            if ("高一数学·函数与导数直播班".equals(title.getText().toString())) {
                com.bokecc.szmainmodule.Screens.click(lessons.getChildAt(i).findViewById(R.id.live_button));
            }
        }
        return started();
    }

    /** Taps "进入直播间" on a timetable lesson of the room, as the week timetable shows it. */
    private void tapLesson(String roomId) {
        // The bare activity only serves as the adapter's Context, and it is the one that starts
        // the room screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TimeTableAdapter adapter = new TimeTableAdapter(host);
        TimeTableInfo lesson = new TimeTableInfo();
        lesson.name = "函数的单调性";
        lesson.type = 2;
        lesson.buttonStatus = 2;
        lesson.roomId = roomId;
        adapter.setTimeTables(Collections.singletonList(lesson));
        // The view holder is created and bound by hand with a throwaway FrameLayout parent and
        // view type 0, so no RecyclerView layout pass is needed.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.live_button).performClick();
    }

    /** Enters the room from the timetable and lets the device create the video surface. */
    LivePlayActivity enter() throws Exception {
        return enter(ROOM);
    }

    LivePlayActivity enter(String roomId) throws Exception {
        tapLesson(roomId);
        return open(started());
    }

    /** The screen the app started next (waiting for the login to the room). */
    private Intent started() throws Exception {
        // The login to the room finishes asynchronously, so this polls with peek, which leaves the
        // intent queued; the get on the next line then consumes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Fails when the tap started any screen other than the live room.
        assertEquals(LivePlayActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Opens the live room from the app's intent and lets the device create the video surface. */
    private LivePlayActivity open(Intent intent) {
        // setup() runs create, start and resume, so the views exist for the lookup below.
        controller = Robolectric.buildActivity(LivePlayActivity.class, intent).setup();
        TextureView video = controller.get().findViewById(R.id.live_video);
        // Robolectric never creates a real surface, so the listener is called by hand with a
        // 640×360 texture to start playback.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return controller.get();
    }

    /**
     * The returned supplier reads the view again on every poll and matches by contains, so "直播中"
     * also matches longer text; the id must belong to a TextView or the cast throws.
     */
    static BooleanSupplier shows(Activity activity, int id, String text) {
        return () -> ((TextView) activity.findViewById(id)).getText().toString().contains(text);
    }

    /** The view is shown with height, within the phone's screen. */
    private static void onScreen(View view) {
        // at[1] is the view's top on screen; e.g. top 1000 px plus height 200 gives 1200, which
        // passes on the 1280 px xhdpi root.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        assertTrue(view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    /** The room socket has answered the online count: the viewer is in the room. */
    static BooleanSupplier inRoom(Activity activity) {
        // The activity puts the online count into its title only after the socket answers, so this
        // suffix marks a joined room.
        return () -> activity.getTitle().toString().endsWith("人在线）");
    }

    /** Waits until the other viewer has received an event whose text contains all the parts. */
    static String receivedBy(LiveSocketStub.OtherViewer viewer, String... parts) throws Exception {
        // The deadline is 10 s, polled in 100 ms steps. Events that don't match are taken off the
        // queue and lost, so a later call cannot see them.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String event = viewer.received.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // A null poll means nothing arrived in that step; all stays false and the loop keeps
            // polling.
            boolean all = event != null;
            for (int i = 0; all && i < parts.length; i++) {
                all = event.contains(parts[i]);
            }
            if (all) {
                return event;
            }
        }
        throw new AssertionError("not received: " + java.util.Arrays.toString(parts));
    }

    @Test
    public void lessonEntersTheRoomAndAWrongRoomShowsTheLibrarysError() throws Exception {
        // Enters through the program's own screens rather than tapLesson.
        LivePlayActivity activity = open(fromProgramsTimetable());
        assertEquals("高一数学·函数与导数", activity.getTitle().toString());
        // The library's viewer name is name$phone of the user who logged in.
        assertEquals("张三$13800000001", DWLive.getInstance().getViewer().getName());
        assertEquals("公告：上课前请准备好笔记本", ((TextView) activity.findViewById(R.id.live_announcement)).getText().toString());

        // A second tap with an unknown room; the library's login error comes back as a toast, not
        // as a started screen.
        tapLesson("NOSUCHROOM");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("直播间登录失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("直播间不存在"));
    }

    @Test
    public void streamPlaysAndAudioSourceAndQualitySwitchesTakeEffect() throws Exception {
        // reports is static and shared across tests, so it is cleared first and the regex below
        // sees only this test's reports.
        LiveCloudStub.reports.clear();
        LivePlayActivity activity = enter();
        TextView status = activity.findViewById(R.id.live_status);
        waitFor(shows(activity, R.id.live_status, "直播中"));
        // The list's toString separates entries with ", ", so [^,]* keeps roomid, liveid and
        // result=0 inside one play report.
        waitFor(() -> LiveCloudStub.reports.toString().matches(".*/api/live/play\\?[^,]*roomid=LIVEROOM01[^,]*liveid=LIVE0101[^,]*result=0.*"));
        waitFor(() -> activity.findViewById(R.id.live_quality).isEnabled());

        // each switch plays the stream again, and the library reports its status to the screen again
        status.setText("");
        // The status was blanked before each click and is read without waiting, so each switch
        // must set "直播中" again synchronously.
        activity.findViewById(R.id.live_quality).performClick();
        assertEquals("已切换到流畅", ShadowToast.getTextOfLatestToast());
        assertEquals("直播中", status.getText().toString());
        status.setText("");
        activity.findViewById(R.id.live_source).performClick();
        assertEquals("已切换到线路2", ShadowToast.getTextOfLatestToast());
        assertEquals("直播中", status.getText().toString());
        status.setText("");
        activity.findViewById(R.id.live_play_mode).performClick();
        assertEquals("观看视频", ((TextView) activity.findViewById(R.id.live_play_mode)).getText().toString());
        assertEquals("直播中", status.getText().toString());

        // an HTTPS room with more secure lines than plain ones: the second secure line, low quality
        PlayInfo info = new PlayInfo();
        // Parsed directly with PlayInfo; org.json accepts the unquoted keys and single quotes.
        info.init(new JSONObject("{status:0,stream:'room01',host:['h0'],secureHosts:['s0','s1'],quality:[],"
                + "multiQuality:[{app:'live',desc:'原画',suffix:''},{app:'live',desc:'流畅',suffix:'_ld'}]}"));
        // With the arguments (true, true, 1, 1), the expected URL uses secure host s1, app live,
        // stream room01 with suffix _ld, and .flv.
        assertEquals("https://s1/live/room01_ld.flv", info.getPlayUrl(true, true, 1, 1));
    }

    @Test
    public void roomSessionHistoryCountAnnouncementBroadcastLiveTimeAndKickOut() throws Exception {
        // The other viewer creates chat, a question, an answer and a broadcast before this viewer
        // enters, so they can only reach the screen as room history.
        other = LiveSocketStub.join(ROOM, "钱七");
        other.send("chat_message", "课前签个到");
        other.send("question", "{\"value\":{\"userId\":\"" + other.id + "\",\"content\":\"导数是什么\"},\"action\":\"question\"}");
        // Waits until the question has come back from the room, so questionId below can find it.
        receivedBy(other, "question", "导数是什么");
        // Answered with false, so the screen line at 227 carries no "（私密）" mark, unlike the answer
        // sent with true later in this file.
        LiveSocketStub.answer(ROOM, LiveSocketStub.questionId(ROOM, "导数是什么"), "是变化率", false);
        LiveSocketStub.broadcast(ROOM, "本节课有随堂测");

        final LivePlayActivity activity = enter();
        waitFor(shows(activity, R.id.live_chat_list, "钱七：课前签个到"));
        waitFor(shows(activity, R.id.live_chat_list, "[广播] 本节课有随堂测"));
        waitFor(shows(activity, R.id.live_qa_list, "问：钱七：导数是什么"));
        waitFor(shows(activity, R.id.live_qa_list, "答：王老师：是变化率"));
        // The online count in the title must equal the count LiveSocketStub reports for the room.
        waitFor(() -> activity.getTitle().toString().endsWith("（" + LiveSocketStub.viewerCount(ROOM) + "人在线）"));
        waitFor(shows(activity, R.id.live_played_time, "已开播 "));

        LiveSocketStub.announce(ROOM, "下课后交作业");
        waitFor(shows(activity, R.id.live_announcement, "公告：下课后交作业"));
        LiveSocketStub.broadcast(ROOM, "休息五分钟");
        waitFor(shows(activity, R.id.live_chat_list, "[广播] 休息五分钟"));

        // Kicks out by this viewer's library id; the activity must finish and show the kick toast.
        LiveSocketStub.kickOut(ROOM, DWLive.getInstance().getViewer().getId());
        waitFor(activity::isFinishing);
        waitFor(() -> "您已被踢出直播间".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void publicChatReachesBothViewersAndAPrivateReplyStaysPrivate() throws Exception {
        other = LiveSocketStub.join(ROOM, "王五");
        LivePlayActivity activity = enter();
        waitFor(inRoom(activity));
        // This viewer's id, used to match the "userid" and "fromuserid" fields in the other
        // viewer's events.
        String me = DWLive.getInstance().getViewer().getId();
        ((TextView) activity.findViewById(R.id.live_chat_input)).setText("老师好");
        activity.findViewById(R.id.live_chat_send).performClick();
        waitFor(shows(activity, R.id.live_chat_list, "李四$13800000002：老师好"));
        receivedBy(other, "chat_message", "老师好", "\"userid\":\"" + me + "\"");

        // A private message addressed to this viewer by its id.
        other.send("private_chat", "{\"touserid\":\"" + me + "\",\"msg\":\"借我笔记\",\"time\":\"20:00:00\"}");
        waitFor(shows(activity, R.id.live_chat_list, "[私聊] 王五：借我笔记"));
        ((TextView) activity.findViewById(R.id.live_chat_input)).setText("好的");
        activity.findViewById(R.id.live_private_send).performClick();
        waitFor(shows(activity, R.id.live_chat_list, "[私聊] 我对王五说：好的"));
        receivedBy(other, "private_chat ", "好的", "\"fromuserid\":\"" + me + "\"");
        // The private reply must not also appear as a public chat line.
        assertTrue(!((TextView) activity.findViewById(R.id.live_chat_list)).getText().toString().contains("李四$13800000002：好的"));
        onScreen(activity.findViewById(R.id.live_chat_list));
    }

    @Test
    public void aRoomWithoutChatShowsTheLibrarysNoticeAndAPreparingStream() throws Exception {
        // LIVEROOM02 is expected to show "直播未开始" and to answer a chat send with the library's
        // no-permission toast.
        LivePlayActivity activity = enter("LIVEROOM02");
        waitFor(inRoom(activity));
        waitFor(shows(activity, R.id.live_status, "直播未开始"));
        ((TextView) activity.findViewById(R.id.live_chat_input)).setText("有人吗");
        activity.findViewById(R.id.live_chat_send).performClick();
        waitFor(() -> "您没有聊天的权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void questionIsShownAndTheTeachersAnswerFollowsAPrivateAnswerOnlyForTheAsker() throws Exception {
        other = LiveSocketStub.join(ROOM, "赵六");
        LivePlayActivity activity = enter();
        ((TextView) activity.findViewById(R.id.live_qa_input)).setText("极值怎么求");
        waitFor(inRoom(activity));
        activity.findViewById(R.id.live_qa_send).performClick();
        waitFor(shows(activity, R.id.live_qa_list, "问：李四$13800000002：极值怎么求"));
        receivedBy(other, "question", "极值怎么求");

        other.send("question", "{\"value\":{\"userId\":\"" + other.id + "\",\"content\":\"能再讲一遍吗\"},\"action\":\"question\"}");
        waitFor(shows(activity, R.id.live_qa_list, "问：赵六：能再讲一遍吗"));
        // A private answer to the other viewer's question reaches that viewer, while the check at
        // 288 shows it does not reach this one.
        LiveSocketStub.answer(ROOM, LiveSocketStub.questionId(ROOM, "能再讲一遍吗"), "课后单独讲", true);
        receivedBy(other, "answer", "课后单独讲");
        LiveSocketStub.answer(ROOM, LiveSocketStub.questionId(ROOM, "极值怎么求"), "令导数为零", true);
        waitFor(shows(activity, R.id.live_qa_list, "答：王老师（私密）：令导数为零"));
        assertTrue(!((TextView) activity.findViewById(R.id.live_qa_list)).getText().toString().contains("课后单独讲"));
        onScreen(activity.findViewById(R.id.live_qa_list));
    }

    /** Waits for a new dialog and returns it. */
    static AlertDialog dialog(AlertDialog before) throws Exception {
        // Compares by identity with before; passing null accepts any dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void teachersPageChangeAndDrawingReachTheDocumentView() throws Exception {
        final LivePlayActivity activity = enter();
        waitFor(inRoom(activity));
        // Drawing and page changes are checked on the WebView that is the first child of DocView's
        // web view.
        final WebView page = (WebView) ((DocView) activity.findViewById(R.id.live_doc)).getWebView().getChildAt(0);
        // Page index 1 of 3 shows as "第2/3页", so the screen counts pages from one.
        LiveSocketStub.changePage(ROOM, "DOC01", "函数的单调性.pdf", 1, 3);
        waitFor(shows(activity, R.id.live_interaction, "文档《函数的单调性.pdf》第2/3页"));
        waitFor(() -> {
            String url = shadowOf(page).getLastLoadedUrl();
            return url != null && url.startsWith("javascript:pageChange(") && url.contains("\"docid\":\"DOC01\"");
        });
        LiveSocketStub.draw(ROOM, new org.json.JSONObject("{\"type\":2,\"docid\":\"DOC01\",\"page\":1,\"draw\":[0.1,0.2,0.3,0.4]}"));
        // Reads the last loaded URL twice; both reads must see the drawing call that carries the
        // four points.
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.cacheAndDraw(")
                && shadowOf(page).getLastLoadedUrl().contains("[0.1,0.2,0.3,0.4]"));

        // a viewer who comes later gets the page from the room's history
        controller.pause().stop().destroy();
        // enter() builds a new controller after the first one was destroyed; tearDown then
        // destroys the new one.
        waitFor(shows(enter(), R.id.live_interaction, "文档《函数的单调性.pdf》第2/3页"));
    }

    @Test
    public void rollcallVoteLotteryAndPrizeShowAndTheAnswersReachTheStandIn() throws Exception {
        final LivePlayActivity activity = enter();
        waitFor(inRoom(activity));
        final String me = DWLive.getInstance().getViewer().getId();
        final String rollcall = LiveSocketStub.startRollcall(ROOM, 30);
        // null accepts the first dialog; later calls pass the previous dialog so they wait for a
        // new one.
        AlertDialog dialog = dialog(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // signedIn lists the viewer ids that confirmed this rollcall.
        waitFor(() -> LiveSocketStub.signedIn(rollcall).contains(me));

        final String vote = LiveSocketStub.startVote(ROOM, 4, 0);
        AlertDialog choice = dialog(dialog);
        // The vote was started with 4 options, and the dialog's list must show the same 4.
        assertEquals(4, choice.getListView().getCount());
        // Choosing item 2 must show up in the statistics as option 2 with count 1.
        shadowOf(choice).clickOnItem(2);
        waitFor(() -> LiveSocketStub.answered(vote) == 1);
        LiveSocketStub.stopVote(ROOM, vote, 4);
        waitFor(shows(activity, R.id.live_interaction, "{\"option\":2,\"count\":1}"));

        String winner = LiveSocketStub.lottery(ROOM);
        // The expected text depends on whether the winner LiveSocketStub returns is this viewer.
        waitFor(shows(activity, R.id.live_interaction, winner.equals(me) ? "恭喜您中奖了，兑奖码：" : "很遗憾没有中奖"));
        LiveSocketStub.sendPrize(ROOM, me, 1);
        waitFor(shows(activity, R.id.live_interaction, "李四$13800000002获得了老师的奖励"));
    }

    @Test
    public void practiceAndQuestionnaireAreAnsweredAndTheirStatisticsShown() throws Exception {
        final LivePlayActivity activity = enter();
        waitFor(inRoom(activity));
        LiveSocketStub.publishPractice(ROOM);
        AlertDialog practice = dialog(null);
        // Each practice answer option is one list item; 4 are expected.
        assertEquals(4, practice.getListView().getCount());
        shadowOf(practice).clickOnItem(1);
        waitFor(shows(activity, R.id.live_interaction, "回答正确"));
        LiveSocketStub.stopPractice(ROOM);
        // [1-9]\d* needs at least one respondent with no leading zero, and \d+% needs a
        // whole-number rate.
        waitFor(() -> ((TextView) activity.findViewById(R.id.live_interaction)).getText().toString().matches("随堂测统计：[1-9]\\d*人作答，正确率\\d+%"));

        LiveSocketStub.publishQuestionnaire(ROOM, "QN01");
        // Waits for a dialog other than the practice one still held by ShadowAlertDialog.
        AlertDialog questionnaire = dialog(practice);
        shadowOf(questionnaire).clickOnItem(1);
        waitFor(shows(activity, R.id.live_interaction, "问卷提交成功"));
        LiveSocketStub.questionnaireStatis(ROOM, "QN01");
        // Item 1 is counted under the middle choice, so the statistics read 0, 1, 0 with 1
        // submission.
        waitFor(shows(activity, R.id.live_interaction, "课堂反馈（1人提交） 偏难:0 适中:1 偏易:0"));
    }

    @Test
    public void requestToSpeakIsAcceptedAndHungUpThroughRtcClient() throws Exception {
        final LivePlayActivity activity = enter();
        waitFor(inRoom(activity));
        final String me = DWLive.getInstance().getViewer().getId();
        // The same button toggles between request and hang-up, and its label shows which state it
        // is in.
        activity.findViewById(R.id.live_rtc).performClick();
        waitFor(shows(activity, R.id.live_rtc, "挂断连麦"));
        waitFor(() -> String.valueOf(LiveSocketStub.speakers.get(me)).startsWith("v=0")); // the call's offer reached the teacher
        onScreen(activity.findViewById(R.id.live_rtc_remote));
        activity.findViewById(R.id.live_rtc).performClick();
        waitFor(shows(activity, R.id.live_rtc, "申请连麦"));
        // Hanging up must remove this viewer from the speakers map.
        waitFor(() -> !LiveSocketStub.speakers.containsKey(me));
    }
}
