/*
 * Opens a free VOD course from the main page's module list and signs up. The first tap sends a
 * logged-out user to the login screen with event 8198, and a second tap after login succeeds. The
 * test then plays its chapters: switching definition, speed, seeking, pausing, full screen,
 * choosing sections from the chapters popup, and falling back to the only definition a section
 * has. Pressing back in landscape returns to portrait instead of closing the screen. player()
 * reads the video view's private field on each call, because the view builds a new player per
 * chapter and a held reference would go stale.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.bokecc.stubs.CourseRoutes;
import com.bokecc.stubs.VodCloudStub;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.activity.VodDetailActivity;
import com.bokecc.vodmodule.VodLiveVideoView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The VOD course screen: sign-up after login (event 8198) and playing its chapters. */
@RunWith(RobolectricTestRunner.class)
public class VodDetailTest extends CourseTestBase {

    /**
     * Set once the course screen opens; text(), player() and the play helper all read from it.
     */
    private VodDetailActivity detail;

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The player the video view plays through now (it builds one per chapter). */
    private DWIjkMediaPlayer player() {
        // The field is private to VodLiveVideoView, so reflection is the only way to reach the
        // current player.
        try {
            Field f = VodLiveVideoView.class.getDeclaredField("player");
            f.setAccessible(true);
            return (DWIjkMediaPlayer) f.get(detail.findViewById(R.id.vod_live_video));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps play (again while the player is still preparing) until it plays. */
    private void tapPlayUntilPlaying() throws InterruptedException {
        // Taps only while the player is not playing, because a tap on a playing player pauses it
        // (as checked further down); each round of waitFor runs the looper so preparation can
        // finish.
        waitFor(() -> {
            if (!player().isPlaying()) {
                detail.findViewById(R.id.vod_play_icon).performClick();
            }
            return player().isPlaying();
        });
    }

    /**
     * Always the newest popup the application showed, so each call after a tap gets the popup that
     * tap opened.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void signsUpAfterLoginAndPlaysChaptersWithDefinitionsSpeedSeekAndFullScreen() throws Exception {
        RecyclerView modules = main.findViewById(R.id.nested_rv);
        // The module list fills asynchronously; 15 rows means the home data has loaded before row
        // 12 is used.
        waitFor(() -> modules.getAdapter().getItemCount() == 15);
        row(modules, 12).performClick(); // 职业技能: Java 零基础入门, free
        detail = (VodDetailActivity) open(started());
        // Before sign-up the period label reads "课时： 3课时"; after it the screen shows "共3个课时",
        // which is how the test sees the refreshed detail.
        waitFor(() -> "课时： 3课时".equals(text(R.id.vod_course_total_period)));
        assertEquals("免费", text(R.id.current_price));

        detail.findViewById(R.id.tv_to_sign).performClick();
        Intent loginScreen = started();
        assertEquals(UserLoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        // The login screen receives 8198 as its event flag, which the detail screen uses to learn
        // of the login.
        assertEquals(8198, loginScreen.getIntExtra("login_event_flag", 0));
        login(loginScreen, "13800000002", "old654321");
        detail.findViewById(R.id.tv_to_sign).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "共3个课时".equals(text(R.id.vod_course_total_period)));
        // The backend stub must have recorded a sign-up for user "2" on course c-201.
        assertNotNull(CourseRoutes.get().findSignUp("2", "c-201"));
        ShadowDialog.getLatestDialog().dismiss();

        // play the first section: the play info the video cloud gives lists two definitions
        detail.findViewById(R.id.vod_start_play_btn).performClick();
        tapPlayUntilPlaying();
        assertEquals("1.1 安装 JDK", text(R.id.tv_portrait_vod_title));
        String first = text(R.id.sharpness);
        detail.findViewById(R.id.sharpness).performClick();
        ViewGroup definitions = (ViewGroup) popup().getContentView();
        assertEquals(2, definitions.getChildCount());
        // Picks the definition not shown now: if child 0 reads the same as the current label,
        // child 1 is taken, otherwise child 0.
        int other = ((TextView) definitions.getChildAt(0)).getText().toString().equals(first) ? 1 : 0;
        String second = ((TextView) definitions.getChildAt(other)).getText().toString();
        // The player's definition map gives the numeric code behind that label, so the switch can
        // be checked on the player and not only on the label.
        int code = player().getDefinitions().get(second);
        definitions.getChildAt(other).performClick();
        waitFor(() -> player().getDefinitionCode() == code && second.equals(text(R.id.sharpness)));
        // Switching definition can leave the new stream paused, so play is tapped again.
        tapPlayUntilPlaying();
        detail.findViewById(R.id.speed_high).performClick();
        // The high-speed button sets 1.25; the 0f argument has no bearing on this check.
        assertEquals(1.25f, player().getSpeed(0f), 0f);
        SeekBar progress = detail.findViewById(R.id.vod_progressbar);
        progress.setProgress(30000);
        // setProgress alone does not seek; calling the listener's stop-tracking callback does, as
        // a finished drag would.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        // Progress and player position share units here, so position 30000 or more shows the seek
        // took effect.
        assertTrue(player().getCurrentPosition() >= 30000);
        detail.findViewById(R.id.vod_play_icon).performClick();
        assertFalse(player().isPlaying());
        detail.findViewById(R.id.vod_play_icon).performClick();
        assertTrue(player().isPlaying());

        detail.findViewById(R.id.iv_portrait_full_screen).performClick();
        waitFor(() -> detail.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Full screen requests landscape and hides the course info below the video.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_below_video_info).getVisibility());

        // the chapters popup: choosing 2.1 plays it
        detail.findViewById(R.id.selected_works).performClick();
        ExpandableListView chapters = popup().getContentView().findViewById(R.id.video_chapter_listview);
        // Group 1, child 0 is section 2.1; the row is built by the adapter and clicked directly,
        // so its own listener starts the section.
        View section = chapters.getExpandableListAdapter().getChildView(1, 0, true, null, chapters);
        section.performClick();
        popup().dismiss();
        assertEquals(1.0f, detail.getWindow().getAttributes().alpha, 0f); // no longer dimmed
        TextView name = section.findViewById(R.id.child); // the page's rows too: white text on a dark row
        // The row background must be darker than its text by more than 0.5 in luminance.
        assertTrue(Color.luminance(((ColorDrawable) name.getBackground()).getColor()) + 0.5f < Color.luminance(name.getCurrentTextColor()));
        assertEquals("2.1 变量与类型", text(R.id.tv_portrait_vod_title));
        tapPlayUntilPlaying();

        // the second definition kept, then 1.2, which the cloud has in one definition only: it plays in that one
        VodCloudStub.addVideo("CCUSER1001", "VOD20112", "1.2 第一个程序", 0, new int[] {10}, new int[0], null);
        detail.findViewById(R.id.sharpness).performClick();
        // Child 1 is the other definition of the current section; choosing it makes it the one the
        // screen would keep.
        TextView kept = (TextView) ((ViewGroup) popup().getContentView()).getChildAt(1);
        kept.performClick();
        waitFor(() -> kept.getText().toString().equals(text(R.id.sharpness)));
        detail.findViewById(R.id.selected_works).performClick();
        // Group 0, child 1 is section 1.2.
        chapters.getExpandableListAdapter().getChildView(0, 1, true, null, chapters).performClick();
        popup().dismiss();
        tapPlayUntilPlaying();
        // With one definition available, the label shows the first and only key of the player's
        // map, not the kept choice.
        assertEquals(player().getDefinitions().keySet().iterator().next(), text(R.id.sharpness));

        // Robolectric does not turn the device by itself, so landscape is set to match the
        // requested orientation.
        RuntimeEnvironment.setQualifiers("+land"); // the device turns as asked
        detail.onBackPressed();
        waitFor(() -> detail.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_below_video_info).getVisibility());
        assertFalse(detail.isFinishing());
    }
}
