/*
 * Walks the my-courses tab through one long session. It shows the logged-out placeholder, logs in
 * and returns to the main page, then loads ten courses and one more by pulling up. It pins and
 * unpins a course through the long-press sheet, checks that a bought course's sheet has no cancel
 * button, cancels a sign-up and opens the schedule. Last, a refresh after the server drops the
 * session logs the user out. The sheet is a TopClassDialog found in the main page's fragment
 * manager, and its buttons are looked up afresh on every check.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.stubs.BackendStub;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.activity.ClassScheduleActivity;
import com.bokecc.szmainmodule.popup.TopClassDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The my-courses tab. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest extends CourseTestBase {

    private RecyclerView list;

    private String title(int position) {
        return text(list, position, R.id.class_title);
    }

    /** Long-presses the row and taps an action of the sheet it opens. */
    private void sheet(int position, int action, String label) throws InterruptedException {
        // Waits for the sheet, checks the button's label, taps it, and then waits until the sheet
        // is gone. The next long-press cannot find the old sheet's buttons because of this wait.
        row(list, position).findViewById(R.id.listen_class_container).performLongClick();
        waitFor(() -> sheetButton(action) != null);
        assertEquals(label, sheetButton(action).getText().toString());
        sheetButton(action).performClick();
        waitFor(() -> sheetButton(action) == null);
    }

    /**
     * Returns null both when no TopClassDialog is attached and when its view is already destroyed;
     * the waits for the sheet to close rely on this.
     */
    private TextView sheetButton(int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopClassDialog && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void loginListsPagesPinsCancelsAndLogsOutOn401() throws InterruptedException {
        main.findViewById(R.id.listen_class).performClick();
        // The go_login view appears only once the tab has shown its content, hence the wait.
        waitFor(() -> main.findViewById(R.id.go_login) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_token_layer).getVisibility());
        main.findViewById(R.id.go_login).performClick();
        assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());

        login(null, "13800000001", "abc123456");
        // Takes the main page through the lifecycle of coming back to the front after the login
        // screen.
        mainController.pause().stop().restart().start().resume(); // back from the login screen
        list = main.findViewById(R.id.rv_class_list);
        // eleven valid courses, newest sign-up first, ten a page; the expired one is not listed
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        waitFor(() -> "高中数学专题·集合".equals(title(0)) && "高一数学·函数与导数直播班".equals(title(3)));
        // Pulling up loads the second page, which holds the eleventh course.
        pull(list, false);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // Pinning row 3 moves it to the top; unpinning it puts it back at position 3, in sign-up
        // order.
        sheet(3, R.id.up_class, "置顶");
        waitFor(() -> "高一数学·函数与导数直播班".equals(title(0)));
        sheet(0, R.id.up_class, "取消置顶");
        waitFor(() -> "高一数学·函数与导数直播班".equals(title(3)));
        // a bought course cannot be signed off here: its sheet offers pin and close only
        row(list, 1).findViewById(R.id.listen_class_container).performLongClick();
        waitFor(() -> sheetButton(R.id.cancel_signup) != null);
        assertEquals(View.GONE, sheetButton(R.id.cancel_signup).getVisibility());
        sheetButton(R.id.cancel_btn).performClick();
        waitFor(() -> sheetButton(R.id.cancel_btn) == null);
        // Row 0 is again 高中数学专题·集合. Cancelling it drops the count from 11 to 10, and 高二英语·阅读理解冲刺
        // becomes the first row.
        sheet(0, R.id.cancel_signup, "取消报名");
        waitFor(() -> list.getAdapter().getItemCount() == 10 && "高二英语·阅读理解冲刺".equals(title(0)));

        main.findViewById(R.id.class_schedule_icon).performClick();
        assertEquals(ClassScheduleActivity.class.getName(), started().getComponent().getClassName());

        BackendStub.get().tokens().clear(); // the session expires on the server
        pull(list, true);
        // The refused refresh clears the stored login: the status becomes 0, the token becomes an
        // empty string, and the no-token layer is shown again.
        waitFor(() -> AccountPrefs.getLoginStatus(AppCore.getInstance().getAppContext()) == 0);
        assertEquals("", AccountPrefs.getUserToken(AppCore.getInstance().getAppContext()));
        assertTrue(main.findViewById(R.id.ll_no_token_layer).isShown());
    }
}
