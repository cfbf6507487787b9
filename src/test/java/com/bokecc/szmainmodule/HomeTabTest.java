/*
 * Drives the home tab of the main page that the base class starts: it waits for the backend's
 * course modules, recent live lessons and banners, then refreshes after turning on a fifth banner.
 * It then taps a banner, a recent lesson, two module rows and the search bar, checking each intent
 * the app queues. Last, a module's more link switches the main page to the course centre with its
 * list filtered. Only the course centre is actually shown; every other screen change is checked
 * through its started intent alone.
 */
package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.stubs.CourseRoutes;
import com.bokecc.szmainmodule.activity.CloudClassDetailActivity;
import com.bokecc.szmainmodule.activity.LiveDetailActivity;
import com.bokecc.szmainmodule.activity.SearchActivity;
import com.bokecc.szmainmodule.activity.VodDetailActivity;
import com.bokecc.szmainmodule.adapter.MainPagerAdapter;
import com.bokecc.szmainmodule.classlist.SelectClassFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab as the main page shows it at start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends CourseTestBase {

    /**
     * One test, because each step reads the state the step before left. started() takes intents
     * off the queue in order, so each assertOpens has to follow its own click directly.
     */
    @Test
    public void homeShowsBackendDataRefreshesAndOpensScreens() throws Exception {
        RecyclerView modules = main.findViewById(R.id.nested_rv);
        // Holds one child view per recent lesson, so its child count is the number of lessons
        // shown.
        ViewGroup recent = main.findViewById(R.id.underline_layout);
        // three modules (head, courses, foot each): 热门直播 2 courses, 高中数学 4, 职业技能 3
        waitFor(() -> modules.getAdapter().getItemCount() == 15 && recent.getChildCount() == 3);
        assertEquals("第2讲 函数的单调性", ((TextView) recent.getChildAt(0).findViewById(R.id.course_live_name)).getText().toString());
        assertEquals("热门直播", text(modules, 0, R.id.head_title_tv));
        assertEquals("高一数学·函数与导数直播班", text(modules, 1, R.id.tv_class_title));
        assertEquals("免费", text(modules, 1, R.id.tv_current_price));
        assertEquals("¥199.00", text(modules, 2, R.id.tv_current_price));

        ViewPager bannerPager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The banner's ViewPager is its first child. It has four pages until banner b-5 is turned
        // on below.
        assertEquals(4, bannerPager.getAdapter().getCount());

        // Turning on b-5 makes the refresh visible: the pager grows from 4 to 5 pages, while
        // modules stay at 15 rows and recent lessons at 3. A reload that appended instead of
        // replacing would have doubled them to 30 and 6.
        CourseRoutes.get().setBannerEnabled("b-5", true);
        pull(main.findViewById(R.id.refreshLayout), true);
        waitFor(() -> bannerPager.getAdapter().getCount() == 5);
        assertEquals(15, modules.getAdapter().getItemCount());
        assertEquals(3, recent.getChildCount());

        // banners in their order: live course, VOD course, interactive course, outside link
        bannerPager.getChildAt(0).performClick();
        // Banner page 0 is the live course c-101.
        assertOpens(LiveDetailActivity.class, "c-101", started());
        recent.getChildAt(1).performClick();
        assertOpens(LiveDetailActivity.class, "c-102", started());
        // Each module takes a head row, its course rows and a foot row: 热门直播 is 0 to 3, 高中数学 is 4
        // to 9 (courses 5 to 8), and 职业技能 is 10 to 14 (courses 11 to 13). Row 6 is therefore the
        // second course of 高中数学, and row 12 the second course of 职业技能.
        row(modules, 6).performClick(); // 高中数学: 几何小班互动课
        assertOpens(CloudClassDetailActivity.class, "c-103", started());
        row(modules, 12).performClick(); // 职业技能: Python 项目实战, Java 零基础入门, ...
        assertOpens(VodDetailActivity.class, "c-201", started());
        main.findViewById(R.id.home_search_layer).performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());

        // 高中数学's 更多 before the course centre was opened: tab 中小学, its list filtered to 高中数学
        row(modules, 4).findViewById(R.id.more_course_layer).performClick();
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SelectClassFragment && f.isVisible()));
        assertTrue(main.findViewById(R.id.select_class).isSelected());
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 1 of the course centre's pager is the 中小学 tab that the more link selects.
        waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 1);
        RecyclerView grid = ((MainPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.rv_class_list);
        waitFor(() -> "几何小班互动课".equals(text(grid, 1, R.id.tv_class_title))); // unfiltered: 高二英语·阅读理解冲刺
        // The filtered list still holds 20 rows.
        assertEquals(20, grid.getAdapter().getItemCount());
    }
}
