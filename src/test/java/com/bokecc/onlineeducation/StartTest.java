/*
 * Tests run with the app's own SZApplication: the checks confirm that AppCore is set up at start
 * and that the splash sends the user to the right screen. splashRedirect builds the splash,
 * presses Back, then moves the main looper to 1 ms before 3 s after creation and checks that
 * nothing has happened yet. One more millisecond must finish the splash and start the next screen.
 * With no saved org id it goes to ScanCodeActivity, and with one saved it goes to the main page.
 */
package com.bokecc.onlineeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own Application sets everything up; the splash waits 3 s and opens the school screen or the main page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // SZApplication starts AppCore's DRM server in each test, so it is stopped after every
        // test.
        AppCore.getInstance().stopDrmServer();
    }

    private static Intent splashRedirect() {
        // Read before the splash is built, so the 3 s are counted from creation.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is swallowed while the splash waits
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // E.g. created 100 and now 100 gives idleFor 2999 ms, up to 3099; the next 1 ms reaches
        // 3100, which is creation plus 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void applicationSetsUpCoreAndSplashOpensSchoolScreenWithoutSavedOrg() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SZApplication);
        AppCore core = AppCore.getInstance();
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "download").isDirectory());
        // A positive port shows that the DRM server is listening.
        assertTrue(core.getDrmPort() > 0);
        assertNotNull(core.getDatabase().getSearchDao().getAll());
        // The version name AppCore reports must match the build's.
        assertEquals(AppBuildConfig.versionName, core.getVersionName());

        assertEquals(ScanCodeActivity.class.getName(), splashRedirect().getComponent().getClassName());
    }

    @Test
    public void splashOpensMainPageWithSavedOrg() {
        // With an org id saved, the splash skips the school screen.
        AccountPrefs.setOrgId(RuntimeEnvironment.getApplication(), "org-1001");
        assertEquals("com.bokecc.szmainmodule.activity.SZMainPageActivity", splashRedirect().getComponent().getClassName());
    }
}
