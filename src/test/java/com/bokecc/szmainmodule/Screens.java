package com.bokecc.szmainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.onlineeducation.ScanCodeActivity;
import com.bokecc.stubs.BackendStub;
import com.bokecc.stubs.StubServers;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.activity.ClassScheduleActivity;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;

import java.util.function.BooleanSupplier;

import org.joda.time.LocalDate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: the program (its own Application) from its main page (school chosen, user logged in through the login screen), and screen helpers. */
public final class Screens {

    static Application app;
    private static ActivityController<SZMainPageActivity> mainPage;
    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    private Screens() {
    }

    /** Fresh backend state, the seed school chosen by its code, the user logged in on the login screen; returns the main page. */
    public static SZMainPageActivity start(String phone, String password) throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServers.start();
        BackendStub.get().reset();
        // a freshly started program has an empty app-wide event bus (earlier tests' screens may still be registered)
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the school chosen by its code on the school screen
        ScanCodeActivity school = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        ((TextView) school.findViewById(com.bokecc.onlineeducation.R.id.edit_orgid)).setText("100100");
        click(school.findViewById(com.bokecc.onlineeducation.R.id.enter_school));
        waitFor(school::isFinishing);
        if (phone != null) {
            UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
            ((TextView) login.findViewById(com.bokecc.szaccountmodule.R.id.login_phone)).setText(phone);
            ((TextView) login.findViewById(com.bokecc.szaccountmodule.R.id.login_password)).setText(password);
            click(login.findViewById(com.bokecc.szaccountmodule.R.id.do_login));
            waitFor(login::isFinishing);
        }
        mainPage = Robolectric.buildActivity(SZMainPageActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        return mainPage.get();
    }

    /** From the main page: Me tab, week timetable, the day of the given time; returns that day's lesson list once it has rows. */
    public static RecyclerView timetable(Activity main, long dayMillis) throws InterruptedException {
        click(main.findViewById(R.id.user_self));
        click(main.findViewById(R.id.rl_class_schedule));
        ClassScheduleActivity schedule = next(ClassScheduleActivity.class);
        String day = new LocalDate(dayMillis).toString();
        View week = schedule.findViewById(R.id.weekCalendar);
        if (week.findViewWithTag(day) == null) {
            schedule.lastMonth(null);
        }
        click(week.findViewWithTag(day));
        RecyclerView lessons = schedule.findViewById(R.id.rv_time_table);
        waitFor(() -> {
            lessons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            lessons.layout(0, 0, 1080, 4000);
            return lessons.getChildCount() > 0;
        });
        return lessons;
    }

    /** An intent that reaches the running main page (SINGLE_TOP). */
    static void deliver(Intent intent) {
        mainPage.newIntent(intent);
    }

    /** The main page goes to the back behind another screen and comes to the front again. */
    static void comeBack() {
        mainPage.pause().stop().restart().start().resume();
    }

    /** Waits, running the main looper, until the condition holds (about ten seconds at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static void click(View v) {
        assertTrue(v.isEnabled() && v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view under root whose text is exactly the given one. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next screen the app started: checks its class and builds it from the app's own intent. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** A screen that next() opened comes back to the front after another one closed over it. */
    static void comeBack(Activity screen) {
        controllers.get(screen).pause().stop().restart().start().resume();
    }
}
