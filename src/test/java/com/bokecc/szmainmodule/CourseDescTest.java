/*
 * Opens course screens from the home module list after logging in as 张三, and checks where teacher
 * and description details appear. For a course the user does not have, the teacher row opens a
 * dialog sheet tagged with the course id, and the description button is hidden. For a course the
 * user has, the description button starts CourseDescActivity. That screen shows the teacher fields
 * and loads the description HTML into a WebView.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bokecc.szmainmodule.activity.CloudClassDetailActivity;
import com.bokecc.szmainmodule.activity.CourseDescActivity;
import com.bokecc.szmainmodule.activity.LiveDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher sheet of a course not yet taken, and the description screen of a course taken. */
@RunWith(RobolectricTestRunner.class)
public class CourseDescTest extends CourseTestBase {

    /**
     * Takes a root view rather than an activity, so it works both for the dialog's view and for an
     * activity's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherSheetAndDescriptionShowTheCoursesTeacherAndText() throws InterruptedException {
        login(null, "13800000001", "abc123456"); // 张三 has the live maths course, not the Python one
        RecyclerView modules = main.findViewById(R.id.nested_rv);
        // The list must hold all 15 rows before rows 11 and 1 are clicked by position.
        waitFor(() -> modules.getAdapter().getItemCount() == 15);

        row(modules, 11).performClick(); // Python 项目实战互动课: 陈工
        CloudClassDetailActivity python = (CloudClassDetailActivity) open(started());
        // Both conditions together show that the course has loaded for a course not taken: the
        // teacher row is shown and the description button is hidden.
        waitFor(() -> python.findViewById(R.id.teacher_info_container).getVisibility() == View.VISIBLE
                && python.findViewById(R.id.open_desc).getVisibility() == View.GONE);
        python.findViewById(R.id.teacher_info_container).performClick();
        // The sheet is a DialogFragment tagged with the course id c-104; its view holds the
        // teacher fields.
        waitFor(() -> python.getSupportFragmentManager().findFragmentByTag("c-104") != null);
        View sheet = ((DialogFragment) python.getSupportFragmentManager().findFragmentByTag("c-104")).getView();
        assertEquals("陈工", text(sheet, R.id.teacher_name));
        assertEquals("资深工程师", text(sheet, R.id.teacher_title));
        assertEquals("十年后端开发经验，主讲 Java 与 Python。", text(sheet, R.id.teacher_info));
        // Closes the sheet before the next row in the home list is clicked.
        sheet.findViewById(R.id.close_teacher_info).performClick();

        row(modules, 1).performClick(); // 高一数学·函数与导数直播班: 王老师, taken
        LiveDetailActivity maths = (LiveDetailActivity) open(started());
        // For a course the user has, the description button becomes visible once the screen has
        // loaded.
        waitFor(() -> maths.findViewById(R.id.open_desc).getVisibility() == View.VISIBLE);
        maths.findViewById(R.id.open_desc).performClick();
        // started() gives the intent of the activity the click launched, and open builds that
        // activity.
        Activity desc = open(started());
        assertEquals(CourseDescActivity.class, desc.getClass());
        assertEquals("王老师", text(desc.getWindow().getDecorView(), R.id.teacher_name));
        assertEquals("高级教师", text(desc.getWindow().getDecorView(), R.id.teacher_title));
        assertEquals("十五年高中数学教学经验，擅长函数与导数。", text(desc.getWindow().getDecorView(), R.id.teacher_info));
        // The description comes in as HTML data given to loadDataWithBaseURL, not as a URL.
        assertEquals("<p>本课程系统讲解函数与导数。</p>",
                shadowOf((WebView) desc.findViewById(R.id.intro_container)).getLastLoadDataWithBaseURL().data);
    }
}
