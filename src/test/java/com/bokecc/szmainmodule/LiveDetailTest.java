/*
 * Tests the live course detail screen along three paths. A free course opened from the banner
 * refuses lesson taps until the user signs up through the login screen; after that, lessons enter
 * the live or replay room by their status. A session the server has forgotten makes the detail
 * fail and sends the user to login. A paid course's sign-up opens the order confirmation instead
 * of recording a sign-up. Detail screens are built from the queued intent through the base class's
 * open, so they are torn down after each test.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.livemodule.LivePlayActivity;
import com.bokecc.livemodule.ReplayActivity;
import com.bokecc.stubs.BackendStub;
import com.bokecc.stubs.CourseRoutes;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.activity.LiveDetailActivity;
import com.bokecc.szmainmodule.popup.OrderConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The live course screen, opened from the home tab's banner. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailTest extends CourseTestBase {

    /**
     * Waits for all four banner pages, since getChildAt returns null for a page not yet added. It
     * then waits for the lesson-count label, which has text only once the detail has loaded.
     */
    private LiveDetailActivity openFromBanner(int position) throws InterruptedException {
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4);
        banner.getChildAt(position).performClick();
        LiveDetailActivity detail = (LiveDetailActivity) open(started());
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_overPeriodr)).getText().length() > 0);
        return detail;
    }

    /**
     * Reads a text view on the detail screen itself, whereas the base class's text reads a text
     * view inside a list row.
     */
    private static String text(LiveDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void freeCourseSignsUpAfterLoginAndLessonsEnterLiveOrReplay() throws Exception {
        LiveDetailActivity detail = openFromBanner(0); // 高一数学·函数与导数直播班, free
        assertEquals("高一数学·函数与导数直播班", text(detail, R.id.live_course_title));
        assertEquals("免费", text(detail, R.id.current_price));
        // Before sign-up the label reads "课次： 3课次"; after sign-up it reads "共3个课次", and this
        // change is how the test sees the screen reload.
        assertEquals("课次： 3课次", text(detail, R.id.tv_overPeriodr));
        detail.findViewById(R.id.option_class_list).performClick();
        RecyclerView lessons = detail.findViewById(R.id.rv_class_list);
        // The lessons are ended (0), live (1) and not started (2). Each tap below checks the toast
        // that its state produces.
        waitFor(() -> "正在直播".equals(text(lessons, 1, R.id.play_status)));
        assertEquals("已结束", text(lessons, 0, R.id.play_status));
        assertEquals("未开始", text(lessons, 2, R.id.play_status));
        row(lessons, 1).performClick();
        assertEquals("请先报名", ShadowToast.getTextOfLatestToast());

        signUpThroughLogin(detail);
        assertEquals("共3个课次", text(detail, R.id.tv_overPeriodr));
        // The routes now hold a sign-up for user id "2" and course c-101.
        assertNotNull(CourseRoutes.get().findSignUp("2", "c-101"));

        row(lessons, 2).performClick();
        assertEquals("开课前30分钟可进入直播间", ShadowToast.getTextOfLatestToast());
        row(lessons, 1).performClick();
        // Entering the room runs asynchronously, so the test waits on the toast before it checks
        // which activity was started.
        waitFor(() -> "直播间登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LivePlayActivity.class.getName(), started().getComponent().getClassName());
        row(lessons, 0).performClick();
        waitFor(() -> "回放直播间登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ReplayActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void expiredSessionOpensLoginWithTheScreensEvent() throws Exception {
        // Logs in first, then clears the server's tokens, so the app still holds a token that the
        // next request has refused.
        login(null, "13800000001", "abc123456");
        BackendStub.get().tokens().clear(); // the server forgets the session
        open(new Intent(main, LiveDetailActivity.class).putExtra("courseId", "c-101"));
        waitFor(() -> "获取课程详情失败".equals(ShadowToast.getTextOfLatestToast()));
        Intent loginScreen = started();
        assertEquals(UserLoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        // The login intent carries flag 8199, the same value the sign-up path asserts.
        assertEquals(8199, loginScreen.getIntExtra("login_event_flag", 0));
    }

    @Test
    public void paidCourseOpensOrderConfirmation() throws Exception {
        login(null, "13800000002", "old654321");
        RecyclerView modules = main.findViewById(R.id.nested_rv);
        // Waits for all 15 home rows, so that position 2 exists before it is clicked.
        waitFor(() -> modules.getAdapter().getItemCount() == 15);
        row(modules, 2).performClick(); // 热门直播: 高二英语·阅读理解冲刺
        LiveDetailActivity detail = (LiveDetailActivity) open(started());
        waitFor(() -> "¥199.00".equals(text(detail, R.id.current_price)));
        assertEquals("有效期： 180天", text(detail, R.id.validity_period));
        detail.findViewById(R.id.tv_to_sign).performClick();
        // The confirmation dialog is a fragment tagged with the course id.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("c-102") instanceof OrderConfirmDialog);
        // Tapping sign-up on a paid course leaves no sign-up on the routes.
        assertTrue(CourseRoutes.get().findSignUp("2", "c-102") == null);
    }
}
