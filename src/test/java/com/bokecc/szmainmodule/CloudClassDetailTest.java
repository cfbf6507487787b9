/*
 * Checks the interactive course screen for a free course and a paid one, using the main page and
 * the helpers inherited from CourseTestBase. The free course is reached from the home module list,
 * and signing up for it goes through login and is then recorded by CourseRoutes. The paid course
 * is opened by its courseId. Its sign-up button opens an OrderConfirmDialog tagged with that id,
 * and no sign-up is recorded for it.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bokecc.stubs.CourseRoutes;
import com.bokecc.szmainmodule.activity.CloudClassDetailActivity;
import com.bokecc.szmainmodule.popup.OrderConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The interactive (cloud class) course screen, opened from the home tab and the course centre. */
@RunWith(RobolectricTestRunner.class)
public class CloudClassDetailTest extends CourseTestBase {

    private static String text(CloudClassDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The tv_overPeriodr text being non-empty is taken as the sign that the course details have
     * been loaded into the screen.
     */
    private static CloudClassDetailActivity openLoaded(Intent intent) throws InterruptedException {
        CloudClassDetailActivity detail = (CloudClassDetailActivity) open(intent);
        waitFor(() -> text(detail, R.id.tv_overPeriodr).length() > 0);
        return detail;
    }

    @Test
    public void freeCourseSignsUpAfterLoginAndPaidOneOpensOrder() throws Exception {
        RecyclerView modules = main.findViewById(R.id.nested_rv);
        // Waits until the home list has all 15 rows before clicking one by its position.
        waitFor(() -> modules.getAdapter().getItemCount() == 15);
        row(modules, 6).performClick(); // 高中数学: 几何小班互动课, free
        CloudClassDetailActivity detail = openLoaded(started());
        assertEquals("几何小班互动课", text(detail, R.id.live_course_title));
        assertEquals("免费", text(detail, R.id.current_price));
        assertEquals("有效期： 永久有效", text(detail, R.id.validity_period));

        signUpThroughLogin(detail);
        // The free course c-103 now has a sign-up recorded for user id 2.
        assertNotNull(CourseRoutes.get().findSignUp("2", "c-103"));

        CloudClassDetailActivity paid = openLoaded(new Intent(main, CloudClassDetailActivity.class).putExtra("courseId", "c-104"));
        assertEquals("¥399.00", text(paid, R.id.current_price));
        assertEquals("有效期： 2027-12-31", text(paid, R.id.validity_period));
        paid.findViewById(R.id.tv_to_sign).performClick();
        // The order dialog is found by the course id used as its fragment tag.
        waitFor(() -> paid.getSupportFragmentManager().findFragmentByTag("c-104") instanceof OrderConfirmDialog);
        // Opening the order records no sign-up for the paid course.
        assertNull(CourseRoutes.get().findSignUp("2", "c-104"));
    }
}
