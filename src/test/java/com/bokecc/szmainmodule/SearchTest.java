/*
 * Drives the search screen opened from the main page's home search entry, through the test base's
 * helpers, in one test whose steps depend on each other. A query fills the result list page by
 * page (20 rows, then the last 2 after a pull). A row opens the live course screen. A second
 * search screen then lists the history the first one stored, searches again from a tag, handles no
 * results and an empty query, and clears the history, which is checked straight in the Room
 * database.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.szmainmodule.activity.LiveDetailActivity;
import com.bokecc.szmainmodule.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search from the home tab, with its history in the Room database. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends CourseTestBase {

    /**
     * Taps the home search entry and opens the screen from the intent the app started, so it is
     * built as the app asked.
     */
    private SearchActivity openSearch() {
        main.findViewById(R.id.home_search_layer).performClick();
        return (SearchActivity) open(started());
    }

    /**
     * Sets the text and fires the keyboard's search action as a user would; it does not wait, so
     * each caller waits on the list or the description.
     */
    private static void search(SearchActivity screen, String query) throws InterruptedException {
        EditText input = screen.findViewById(R.id.et_search_content);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String desc(SearchActivity screen) {
        return ((TextView) screen.findViewById(R.id.search_result_desc)).getText().toString();
    }

    @Test
    public void queryListsCoursesAndHistoryIsKeptTappedAndCleared() throws InterruptedException {
        SearchActivity screen = openSearch();
        // Before any search no history is listed, so its block stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.search_history_layout).getVisibility());
        RecyclerView results = screen.findViewById(R.id.search_list);
        search(screen, " 高中数学专题 ");
        // The first page holds 20 rows while the description counts 22 matches, so a second page
        // must exist.
        waitFor(() -> results.getAdapter().getItemCount() == 20);
        assertEquals("共找到22门\"高中数学专题\"相关的课程", desc(screen));
        // Pulling the list asks for the next page, which brings the last two rows (20 + 2 = 22).
        pull(results, false);
        waitFor(() -> results.getAdapter().getItemCount() == 22);
        search(screen, "函数");
        waitFor(() -> results.getAdapter().getItemCount() == 6);
        // Only the first row is tapped, and its course id c-101 is what the opened live screen
        // must carry.
        row(results, 0).performClick(); // 高一数学·函数与导数直播班
        assertOpens(LiveDetailActivity.class, "c-101", started());
        search(screen, "高中数学专题"); // the earlier searches' ends do not stop this one's second page
        waitFor(() -> results.getAdapter().getItemCount() == 20);
        pull(results, false);
        waitFor(() -> results.getAdapter().getItemCount() == 22);

        // back on the search screen later: the history, newest first; a tag searches again
        SearchActivity again = openSearch();
        ViewGroup tags = again.findViewById(R.id.search_list_layout);
        // Three searches ran but two tags show: the padded " 高中数学专题 " and the later "高中数学专题" share
        // one entry, and the repeat keeps its place, so 函数 stays first.
        assertEquals(2, tags.getChildCount());
        assertEquals("函数", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_tag)).getText().toString());
        // The second tag is 高中数学专题; tapping it fills the input and runs the search again.
        tags.getChildAt(1).performClick();
        RecyclerView found = again.findViewById(R.id.search_list);
        waitFor(() -> found.getAdapter().getItemCount() == 20);
        assertEquals("高中数学专题", ((EditText) again.findViewById(R.id.et_search_content)).getText().toString());

        search(again, "物理");
        // No match still updates the description, with a count of 0, so the wait ends on that
        // prefix.
        waitFor(() -> desc(again).startsWith("共找到0门"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.no_course_tip).getVisibility());
        assertEquals("很抱歉，没有找到“ 物理”相关课程！\n 试试换个关键词搜索",
                ((TextView) again.findViewById(R.id.tv_no_course_tip)).getText().toString());
        search(again, "");
        // An empty query is refused with a toast and does not run a search.
        assertEquals("请输入课程名称", ShadowToast.getTextOfLatestToast());
        // Three entries remain: 高中数学专题, 函数 and 物理; the empty query was not stored.
        assertEquals(3, AppCore.getInstance().getDatabase().getSearchDao().getAll().size());

        // Clearing empties the database and hides the history block at once, without reopening the
        // screen.
        again.findViewById(R.id.tv_clear_histroy).performClick();
        assertTrue(AppCore.getInstance().getDatabase().getSearchDao().getAll().isEmpty());
        assertEquals(View.GONE, again.findViewById(R.id.search_history_layout).getVisibility());
    }
}
