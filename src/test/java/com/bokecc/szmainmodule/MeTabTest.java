/*
 * Checks the Me tab in the logged-out and logged-in states. The login status and user name are
 * written to AccountPrefs before the main page is built, because the tab reads them when it is
 * shown. Each row tap is checked on the intent the page activity queued. The requested activity is
 * then built from that intent and idled, so a screen that finishes during its own setup fails the
 * test. The rows a logged-out user sees differ, and the info row leads to login instead of the
 * user's details.
 */
package com.bokecc.szmainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.stubs.StubServers;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.activity.AccountSafeActivity;
import com.bokecc.szmainmodule.activity.ClassScheduleActivity;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;
import com.bokecc.szmainmodule.activity.SettingActivity;
import com.bokecc.szmainmodule.activity.TimeoutCourseActivity;
import com.bokecc.szmainmodule.activity.UserInfoActivity;
import com.bokecc.szmainmodule.activity.UserOrderActivity;
import com.necer.enumeration.SelectedModel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Me tab shows the stored user (or the login prompt) and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SZMainPageActivity page;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    /**
     * Builds a new main page on each call, so it reads whatever the preferences hold at that
     * moment.
     */
    private void openMeTab() {
        page = Robolectric.buildActivity(SZMainPageActivity.class).setup().get();
        page.findViewById(R.id.user_self).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    /** Taps a row and opens the screen it asked for; returns the started intent. */
    private Intent tapAndOpen(int rowId, Class<? extends Activity> screen) {
        view(rowId).performClick();
        // Reads the queue of the page activity's shadow, so only starts made through the page
        // itself are seen here.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The opened activity is built and set up but never torn down.
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        assertFalse(screen.getSimpleName() + " closed at once", opened.isFinishing());
        return intent;
    }

    @Test
    public void loggedOutShowsTheLoginPromptThatOpensTheLogin() {
        openMeTab();
        assertEquals(View.VISIBLE, view(R.id.user_register_login_tip).getVisibility());
        assertEquals(View.GONE, view(R.id.user_self_user_name).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_order).getVisibility());
        // When logged out, the user-info row opens the login screen instead of the user's details.
        tapAndOpen(R.id.rl_user_self_info, UserLoginActivity.class);
    }

    @Test
    public void loggedInShowsTheNameAndEachRowOpensItsScreen() {
        // Status 1 is the value this test stores to stand for a logged-in user.
        AccountPrefs.setLoginStatus(context, 1);
        AccountPrefs.setUserName(context, "张三");
        openMeTab();
        assertEquals(View.GONE, view(R.id.user_register_login_tip).getVisibility());
        assertEquals("张三", ((TextView) view(R.id.user_self_user_name)).getText().toString());
        // The download-manager row stays hidden even when logged in.
        assertEquals(View.GONE, view(R.id.rl_download_manager).getVisibility());

        tapAndOpen(R.id.rl_user_self_info, UserInfoActivity.class);
        Intent schedule = tapAndOpen(R.id.rl_class_schedule, ClassScheduleActivity.class);
        // The schedule screen is asked for single-date selection through a serializable extra.
        assertEquals(SelectedModel.SINGLE_SELECTED, schedule.getSerializableExtra("selectedModel"));
        tapAndOpen(R.id.rl_order, UserOrderActivity.class);
        tapAndOpen(R.id.rl_timeout_course, TimeoutCourseActivity.class);
        tapAndOpen(R.id.rl_account_safe, AccountSafeActivity.class);
        tapAndOpen(R.id.rl_setting, SettingActivity.class);
    }
}
