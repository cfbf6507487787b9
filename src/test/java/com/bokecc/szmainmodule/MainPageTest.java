/*
 * Starts the main page directly, without the school step, and checks its four bottom tabs and the
 * double-Back exit. Each tab tap is followed by a second of main-looper idle, so the fragment
 * transaction has run before the visible fragments are listed. The Back test swaps in a
 * SecurityManager that turns System.exit into an exception. This lets the test assert the exit
 * status instead of having the test JVM end.
 */
package com.bokecc.szmainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.bokecc.stubs.StubServers;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main page's four tabs and double Back to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    private SZMainPageActivity page;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        page = Robolectric.buildActivity(SZMainPageActivity.class).setup().get();
        // Three seconds of idle let start-up work finish before any test reads the fragments.
        idle(3);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Simple names of the fragments now shown in the content area. */
    private String shown() {
        // Joins names with single spaces, so one visible fragment yields just its name, and two
        // would give, for example, "HomeFragment UserSelfFragment" and fail the equality checks.
        StringBuilder names = new StringBuilder();
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) names.append(names.length() == 0 ? "" : " ").append(f.getClass().getSimpleName());
        }
        return names.toString();
    }

    private String tap(int tabId) {
        page.findViewById(tabId).performClick();
        idle(1);
        return shown();
    }

    @Test
    public void fourTabsSwitchAndHomeComesBack() {
        assertEquals("HomeFragment", shown());
        assertEquals("SelectClassFragment", tap(R.id.select_class));
        assertEquals("ListenClassFragment", tap(R.id.listen_class));
        assertEquals("UserSelfFragment", tap(R.id.user_self));
        assertEquals("HomeFragment", tap(R.id.home_fragment));
        assertTrue(page.findViewById(R.id.home_fragment).isSelected());
        assertFalse(page.findViewById(R.id.user_self).isSelected());
    }

    /** Thrown instead of ending the test JVM when the page calls System.exit. */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /**
     * Sends only an ACTION_DOWN Back. onKeyDown returns true when the page handled it.
     */
    private boolean back() {
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        assertTrue(back());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // the window is wall-clock time: a press more than 2 s later only warns again
        Thread.sleep(2100);
        assertTrue(back());
        assertFalse(page.isFinishing());
        // The previous manager is restored in the finally block, so later code in the same JVM can
        // exit normally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // The empty checkPermission lets every other check pass, so only checkExit is
            // intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            // This press comes right after the warning that the second press gave, so it falls
            // inside the two-second window and calls System.exit(0).
            back();
            throw new AssertionError("second Back did not leave");
        } catch (ExitCalled exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(previous);
        }
        // System.exit threw, so nothing after it ran; the page finishing therefore shows that
        // finish() was called before the exit.
        assertTrue(page.isFinishing());
    }
}
