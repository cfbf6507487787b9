package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.onlineeducation.ScanCodeActivity;
import com.bokecc.stubs.BackendStub;
import com.bokecc.stubs.StubServers;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;
import com.bokecc.szmainmodule.classlist.SelectClassFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The program as a user reaches the course screens: the school chosen by its code, then the main page. */
public abstract class CourseTestBase {

    protected ActivityController<SZMainPageActivity> mainController;
    protected SZMainPageActivity main;

    @Before
    public void startProgram() throws Exception {
        // a freshly started program has an empty app-wide event bus (earlier tests' screens may still be registered)
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        SelectClassFragment.isPagerReady = false; // nor has it opened the course centre
        StubServers.start();
        BackendStub.get().reset();
        ScanCodeActivity school = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        ((EditText) school.findViewById(R.id.edit_orgid)).setText("100100");
        school.findViewById(R.id.enter_school).performClick();
        waitFor(school::isFinishing);
        mainController = Robolectric.buildActivity(SZMainPageActivity.class, shadowOf(school).getNextStartedActivity()).setup();
        main = mainController.get();
    }

    /** Leaves the main page, so its screens let go of the app-wide event bus before the next test. */
    @After
    public void stopProgram() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
        opened.add(mainController);
        for (ActivityController<?> screen : opened) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        opened.clear();
        // answers still on their way are handled now, not in the next test
        settle();
        AppCore.getInstance().stopDrmServer();
    }

    /** Lets answers on their way arrive and be handled. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(30);
        }
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the activity an intent names, as the system would. */
    protected static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            opened.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app asked to start (from any context). */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void assertOpens(Class<?> screen, String courseId, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(courseId, intent.getStringExtra("courseId"));
    }

    /** Logs in through the login screen (the one the app opened, or a fresh one) as the user would. */
    protected static void login(Intent screen, String phone, String password) throws InterruptedException {
        UserLoginActivity a = (UserLoginActivity) open(screen == null ? new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class) : screen);
        ((TextView) a.findViewById(R.id.login_phone)).setText(phone);
        ((TextView) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.do_login).performClick();
        waitFor(a::isFinishing);
    }

    /** 报名 logged out opens the login for the sign-up; logged in there, 报名 again signs up and shows the success dialog. */
    protected static void signUpThroughLogin(Activity detail) throws InterruptedException {
        detail.findViewById(R.id.tv_to_sign).performClick();
        Intent loginScreen = started();
        assertEquals(UserLoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        assertEquals(8199, loginScreen.getIntExtra("login_event_flag", 0));
        login(loginScreen, "13800000002", "old654321");
        detail.findViewById(R.id.tv_to_sign).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> detail.findViewById(R.id.open_desc).getVisibility() == View.VISIBLE);
    }

    /** The row shown at the position, scrolled into view (null while the list has no such row). */
    protected static View row(RecyclerView list, int position) {
        if (position >= list.getAdapter().getItemCount()) {
            return null;
        }
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drag on the refresh layout around the view: down pulls to refresh, up loads more. */
    protected static void pull(View content, boolean down) {
        View layout = content;
        while (!(layout instanceof SmartRefreshLayout)) {
            layout = (View) layout.getParent();
        }
        SmartRefreshLayout refresh = (SmartRefreshLayout) layout;
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, down ? 600 : 0, 0));
    }
}
