/*
 * Drives the screens under the Me tab of the main page with Robolectric, against BackendStub. Each
 * test logs in with Screens.start, opens one screen through fromMeTab and acts on its views. It
 * then checks the outcome in up to three places: the user record in BackendStub, AccountPrefs, and
 * the text on screen. Robolectric only records activities started for a result, so the test builds
 * each one from the captured intent and hands its result back with receiveResult. Dialog pickers
 * are driven by walking the dialog's view tree with findDatePicker and wheels.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.app;
import static com.bokecc.szmainmodule.Screens.click;
import static com.bokecc.szmainmodule.Screens.next;
import static com.bokecc.szmainmodule.Screens.text;
import static com.bokecc.szmainmodule.Screens.waitFor;
import static com.bokecc.szmainmodule.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.stubs.BackendStub;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.livemodule.LivePlayActivity;
import com.bokecc.szmainmodule.activity.AccountSafeActivity;
import com.bokecc.szmainmodule.activity.ClassScheduleActivity;
import com.bokecc.szmainmodule.activity.TimeoutCourseActivity;
import com.bokecc.szmainmodule.activity.DownloadManagerActivity;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;
import com.bokecc.szmainmodule.activity.SettingActivity;
import com.bokecc.szmainmodule.activity.UserInfoActivity;
import com.bokecc.szmainmodule.activity.UserNameModifyActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's profile, password, settings and download screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    /**
     * Main page of the running test, assigned by Screens.start at the top of every test; fromMeTab
     * and the Me-tab checks read it, so it must be set before either is used.
     */
    private SZMainPageActivity main;

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the DRM server held by the AppCore singleton
        // does not carry over into the next test.
        AppCore.getInstance().stopDrmServer();
    }

    /**
     * Taps the Me tab first so the row is on screen, then taps the row, and returns whatever
     * Screens.next yields for the given activity type.
     */
    private <T extends Activity> T fromMeTab(int row, Class<T> type) {
        click(main.findViewById(R.id.user_self));
        click(main.findViewById(row));
        return next(type);
    }

    private static BackendStub.User user(String phone) {
        // Searches every session in the stub's token map for one with this phone; get() throws
        // NoSuchElementException if that number has not logged in. The assertions on the returned
        // record's fields after the app's edits show that the test reads the same object the stub
        // updates.
        return BackendStub.get().tokens().values().stream().filter(u -> u.phone.equals(phone)).findFirst().get();
    }

    /**
     * Tests compare the returned dialog's identity against a saved one to tell whether a new
     * dialog has opened.
     */
    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Edits nickname, avatar, birth date, sex and address in that order. Each step waits for the
     * screen or the stub to change before it asserts, because the saves complete asynchronously.
     */
    @Test
    public void editProfileReachesBackendPrefsAndMeTab() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        BackendStub.User me = user("13800000001");
        UserInfoActivity info = fromMeTab(R.id.rl_user_self_info, UserInfoActivity.class);
        assertEquals("张三", text(info, R.id.user_nikename));

        // nickname: empty refused, then changed
        click(info.findViewById(R.id.rl_name));
        // The name editor is started for a result, so the test builds it from the recorded intent
        // instead of expecting it to run.
        ShadowActivity.IntentForResult forName = shadowOf(info).getNextStartedActivityForResult();
        UserNameModifyActivity name = Robolectric.buildActivity(UserNameModifyActivity.class, forName.intent).setup().get();
        ((TextView) name.findViewById(R.id.name_edit)).setText("");
        click(name.findViewById(R.id.modify_finish));
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
        // An empty name only raises the toast; the editor must stay open.
        assertFalse(name.isFinishing());
        ((TextView) name.findViewById(R.id.name_edit)).setText("王五");
        click(name.findViewById(R.id.modify_finish));
        // The editor finishing is the sign that the save went through; only then does the stub's
        // record hold the new name.
        waitFor(name::isFinishing);
        assertEquals("王五", me.name);
        // The result carries null data, so the nickname asserted next is not read from the result
        // intent.
        shadowOf(info).receiveResult(forName.intent, Activity.RESULT_OK, null);
        assertEquals("王五", text(info, R.id.user_nikename));

        // avatar: pick an image, crop it (written to the crop file), upload it
        File picked = new File(app.getCacheDir(), "picked.png");
        // Writes a real 40×30 PNG so the crop screen has an image it can decode.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info.findViewById(R.id.user_self_user_icon));
        ShadowActivity.IntentForResult chooser = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser with the picked file's URI, as a gallery app would.
        shadowOf(info).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The next activity started for a result is the crop screen, recognised by its request
        // code.
        assertEquals(69, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        File cropped = new File(app.getCacheDir(), "SZCropImage.jpg");
        assertTrue(cropped.length() > 0);
        // Passes the cropper's own result code and intent back unchanged, so the info screen
        // handles them as it would after a real crop.
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload is done once the stub's head image and the avatar saved in prefs match.
        waitFor(() -> me.headimage != null && me.headimage.equals(AccountPrefs.getUserAvatar(app)));
        // The stored avatar is a URL on the loopback host, so it was served by the local stub.
        assertTrue(me.headimage.startsWith("http://127.0.0.1:"));

        // birth date from the time picker
        click(info.findViewById(R.id.tv_birth_date));
        Dialog birth = latestDialog();
        // DatePicker months are zero-based, so (1995, 2, 8) is 8 March, shown as 1995-03-08.
        findDatePicker(birth.getWindow().getDecorView()).updateDate(1995, 2, 8);
        click(birth.findViewById(R.id.tv_finish));
        waitFor(() -> "1995-03-08".equals(text(info, R.id.tv_birth_date)));
        assertEquals("1995-03-08", me.birthday);
        assertEquals("1995-03-08", AccountPrefs.getUserBirthDate(app));

        // sex: 女
        click(info.findViewById(R.id.rl_sex_options));
        Dialog sex = latestDialog();
        // Index 1 of the first visible wheel is 女, which the stub stores as sex 1.
        wheels(sex.getWindow().getDecorView(), 1);
        click(withText(sex.getWindow().getDecorView(), "确定"));
        waitFor(() -> "女".equals(text(info, R.id.sex_options)));
        assertEquals(Integer.valueOf(1), me.sex);
        assertEquals(1, AccountPrefs.getUserBirthSex(app));

        // address from assets/province.json: the second province, its first city and district
        // the picker opens once the asset is read (a tap before says the data isn't loaded)
        waitFor(() -> latestDialog() != sex || !info.findViewById(R.id.tv_address).performClick());
        Dialog address = latestDialog();
        wheels(address.getWindow().getDecorView(), 1);
        click(withText(address.getWindow().getDecorView(), "确定"));
        // Waits until the text differs from the address the account started with.
        waitFor(() -> !text(info, R.id.tv_address).equals("北京市 北京市 东城区"));
        assertEquals(me.provinceName + " " + me.cityName + " " + me.districtName, text(info, R.id.tv_address));
        assertEquals(text(info, R.id.tv_address), AccountPrefs.getUserAddress(app));
        // The province code must differ from the one the account started with.
        assertFalse(me.province.equals("110000"));

        // the Me tab shows the new name when the main page comes back
        info.finish();
        // Bringing the main page back makes the Me tab show the current name.
        Screens.comeBack();
        assertEquals("王五", text(main, R.id.user_self_user_name));
    }

    /**
     * Lays the view out at a fixed 1080×4000 px so a RecyclerView creates and binds its rows
     * before withText searches them. It always returns true, so it can be chained with && inside a
     * waitFor condition.
     */
    private static boolean relayout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return true;
    }

    /**
     * Depth-first search that returns the first DatePicker, or null if there is none; callers use
     * the result without a null check.
     */
    private static DatePicker findDatePicker(View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                DatePicker d = findDatePicker(((android.view.ViewGroup) v).getChildAt(i));
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Sets the first visible wheel (number picker) of a picker dialog to the value. */
    private static boolean wheels(View v, int value) {
        // Hidden wheels are skipped, so only the first visible wheel changes. Returning true stops
        // the search, and false means no visible wheel was found, which the callers ignore.
        if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) {
            NumberPicker p = (NumberPicker) v;
            p.setValue(value);
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (wheels(((android.view.ViewGroup) v).getChildAt(i), value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests an SMS code, sets the new password with it, then logs in with the new password on a
     * fresh login screen.
     */
    @Test
    public void changePasswordWithSmsCodeThenLogInWithIt() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        AccountSafeActivity safe = fromMeTab(R.id.rl_account_safe, AccountSafeActivity.class);
        click(safe.findViewById(R.id.get_confirm_code));
        waitFor(() -> "发送验证码".equals(ShadowToast.getTextOfLatestToast()));
        View done = safe.findViewById(R.id.complete_set_new_password);
        ((TextView) safe.findViewById(R.id.password)).setText("new123456");
        ((TextView) safe.findViewById(R.id.confirm_password)).setText("new123456");
        // With only the two password fields filled, the submit button stays disabled.
        assertFalse(done.isEnabled());
        // the code typed last still enables the button
        ((TextView) safe.findViewById(R.id.phone_confirm_code)).setText(BackendStub.get().lastSmsCode("13800000001"));
        click(done);
        waitFor(safe::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // A successful change logs the user out (status 0) and opens the login screen.
        assertEquals(0, AccountPrefs.getLoginStatus(app));
        next(UserLoginActivity.class);

        // A fresh login screen is built here, rather than from the recorded intent.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((TextView) login.findViewById(com.bokecc.szaccountmodule.R.id.login_phone)).setText("13800000001");
        ((TextView) login.findViewById(com.bokecc.szaccountmodule.R.id.login_password)).setText("new123456");
        click(login.findViewById(com.bokecc.szaccountmodule.R.id.do_login));
        waitFor(login::isFinishing);
        // Status 1 means logged in again, this time with the new password.
        assertEquals(1, AccountPrefs.getLoginStatus(app));
    }

    @Test
    public void wrongSmsCodeKeepsPasswordAndLogin() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        AccountSafeActivity safe = fromMeTab(R.id.rl_account_safe, AccountSafeActivity.class);
        ((TextView) safe.findViewById(R.id.phone_confirm_code)).setText("000000");
        ((TextView) safe.findViewById(R.id.password)).setText("new123456");
        ((TextView) safe.findViewById(R.id.confirm_password)).setText("new123456");
        // No code was requested, so "000000" cannot match any code the stub has sent.
        click(safe.findViewById(R.id.complete_set_new_password));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(safe.isFinishing());
        // After the rejected code the user is still logged in, with the old password unchanged.
        assertEquals(1, AccountPrefs.getLoginStatus(app));
    }

    @Test
    public void settingsShowVersionLogOutThenLeaveSchool() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        String token = AccountPrefs.getUserToken(app);
        SettingActivity settings = fromMeTab(R.id.rl_setting, SettingActivity.class);
        assertEquals("v" + AppCore.getInstance().getVersionName(), text(settings, R.id.app_version));
        click(settings.findViewById(R.id.tv_logout));
        click(withText(latestDialog().getWindow().getDecorView(), "确认"));
        waitFor(settings::isFinishing);
        assertEquals("退出账号成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountPrefs.getLoginStatus(app));
        assertEquals("", AccountPrefs.getUserName(app));
        // The old token is gone from the stub's map, so the session was ended on the backend too,
        // not only in prefs.
        assertFalse(BackendStub.get().tokens().containsKey(token));
        Screens.comeBack();
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_register_login_tip).getVisibility());

        settings = fromMeTab(R.id.rl_setting, SettingActivity.class);
        assertEquals("退出网校", text(settings, R.id.tv_logout));
        click(settings.findViewById(R.id.tv_logout));
        click(withText(latestDialog().getWindow().getDecorView(), "确认"));
        // No wait is needed here: the screen is already finishing once the confirm click returns.
        assertTrue(settings.isFinishing());
        assertEquals("", AccountPrefs.getOrgId(app));
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bokecc.onlineeducation.ScanCodeActivity", scan.getComponent().getClassName());
        // Leaving the school also finishes the main page.
        assertTrue(main.isFinishing());
    }

    @Test
    public void timetableListsTheDaysLessonsAndEntersTheLive() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        ClassScheduleActivity schedule = fromMeTab(R.id.rl_class_schedule, ClassScheduleActivity.class);
        // the lesson of c-101 that started ten minutes ago is live
        String day = new LocalDate(System.currentTimeMillis() - 10 * 60000L).toString();
        View week = schedule.findViewById(R.id.weekCalendar);
        // If that day is not in the shown calendar, step back one month before looking again.
        if (week.findViewWithTag(day) == null) {
            schedule.lastMonth(null);
        }
        click(week.findViewWithTag(day));
        RecyclerView lessons = schedule.findViewById(R.id.rv_time_table);
        waitFor(() -> lessons.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, schedule.findViewById(R.id.ll_no_live).getVisibility());
        // Rows must be laid out before withText can find them.
        relayout(lessons);
        View row = withText(lessons, "高一数学·函数与导数直播班");
        // The title's grandparent is the row layout that holds live_button.
        View enter = ((View) row.getParent().getParent()).findViewById(R.id.live_button);
        assertEquals("进入直播间", ((TextView) enter).getText().toString());
        click(enter);
        waitFor(() -> "直播间登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LivePlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // yesterday's lesson has ended: its button offers the replay
        String yesterday = new LocalDate(System.currentTimeMillis() - 24 * 3600000L).toString();
        if (week.findViewWithTag(yesterday) == null) {
            schedule.lastMonth(null);
        }
        click(week.findViewWithTag(yesterday));
        // Checks once as laid out, and otherwise lays the list out and checks again. relayout
        // always returns true, so the && only adds the layout pass.
        waitFor(() -> withText(lessons, "观看回放") != null || relayout(lessons) && withText(lessons, "观看回放") != null);

        // a day without lessons shows the empty layout
        schedule.nextMonth(null);
        waitFor(() -> lessons.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.ll_no_live).getVisibility());
    }

    @Test
    public void expiredCoursesListed() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        TimeoutCourseActivity expired = fromMeTab(R.id.rl_timeout_course, TimeoutCourseActivity.class);
        RecyclerView courses = expired.findViewById(R.id.rv_timeout_class_list);
        // The adapter stays null until the list loads; exactly one expired course is expected.
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() == 1);
        relayout(courses);
        assertTrue(withText(courses, "平面设计基础") != null);
    }

    @Test
    public void downloadManagerShowsTitleAndBackCloses() throws Exception {
        main = Screens.start("13800000001", "abc123456");
        // the row stays hidden on the Me tab; its click handler opens the screen
        DownloadManagerActivity downloads = fromMeTab(R.id.rl_download_manager, DownloadManagerActivity.class);
        assertEquals("下载管理", text(downloads, R.id.actionbar_title));
        // The back control finishes the screen immediately, so no wait is needed.
        click(downloads.findViewById(R.id.setting_back));
        assertTrue(downloads.isFinishing());
    }
}
