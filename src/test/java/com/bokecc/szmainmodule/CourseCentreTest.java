package com.bokecc.szmainmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bokecc.stubs.BackendStub;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;
import com.bokecc.szmainmodule.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course centre tab: a tab per category, paged grids, the filter and sort popup. */
@RunWith(RobolectricTestRunner.class)
public class CourseCentreTest extends CourseTestBase {

    private View page(ViewPager pager, int tab) {
        return ((MainPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static RecyclerView grid(View page) {
        return page.findViewById(R.id.rv_class_list);
    }

    private static String price(RecyclerView grid, int position) {
        return text(grid, position, R.id.tv_current_price);
    }

    private static final String CATEGORIES = "GET courseCenter/queryCourseCenterSettingByOrgId";
    private BackendStub.Route categories;

    /** Has the backend answer the category request with the route given; the seed's answer comes back after the test. */
    @SuppressWarnings("unchecked")
    private void answerCategories(BackendStub.Route route) throws Exception {
        java.lang.reflect.Field field = BackendStub.class.getDeclaredField("routes");
        field.setAccessible(true);
        BackendStub.Route seeded = ((Map<String, BackendStub.Route>) field.get(BackendStub.get())).put(CATEGORIES, route);
        if (categories == null) {
            categories = seeded;
        }
    }

    /** Opens the course centre while the category answer waits for the returned latch. */
    private CountDownLatch openWithCategoriesHeld() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        answerCategories(req -> {
            held.await(10, TimeUnit.SECONDS);
            return categories.handle(req);
        });
        main.findViewById(R.id.select_class).performClick();
        waitFor(() -> main.findViewById(R.id.iv_screen_class) != null);
        return held;
    }

    @After
    public void seededCategories() throws Exception {
        if (categories != null) {
            answerCategories(categories);
        }
    }

    /** Categories still on their way: the filter waits for them; after a pause the filter still reaches the tabs. */
    @Test
    public void filterWaitsForCategoriesAndWorksAfterAPause() throws Exception {
        CountDownLatch held = openWithCategoriesHeld();
        main.findViewById(R.id.iv_screen_class).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        held.countDown();
        ViewPager pager = main.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

        mainController.pause().resume();   // e.g. a dialog-like screen shown on top and closed
        main.findViewById(R.id.iv_screen_class).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.first_select)).getChildAt(2).performClick();
        popup.dismiss();
        waitFor(() -> pager.getCurrentItem() == 2);
    }

    /** A reply after the main page has gone is dropped; an empty category tree shows no tabs and no filter. */
    @Test
    public void lateOrEmptyCategoriesAreHarmless() throws Exception {
        CountDownLatch held = openWithCategoriesHeld();
        mainController.pause().stop().destroy();
        held.countDown();
        settle();

        CountDownLatch answered = new CountDownLatch(1);
        answerCategories(req -> {
            answered.countDown();
            return BackendStub.Reply.ok("成功", Collections.singletonMap("courseClassificationNodeTree", new ArrayList<>()));
        });
        mainController = Robolectric.buildActivity(SZMainPageActivity.class, main.getIntent()).setup();
        main = mainController.get();
        main.findViewById(R.id.select_class).performClick();
        waitFor(() -> answered.getCount() == 0);
        settle();
        assertNull(((ViewPager) main.findViewById(R.id.viewpager)).getAdapter());
        main.findViewById(R.id.iv_screen_class).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void tabsPageTheirCoursesAndFilterKeepsThroughLoadMore() throws InterruptedException {
        main.findViewById(R.id.select_class).performClick();
        waitFor(() -> main.findViewById(R.id.viewpager) != null);
        ViewPager pager = main.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3); // 全部, 中小学, 职业技能
        assertEquals("中小学", pager.getAdapter().getPageTitle(1));
        View all = page(pager, 0);
        waitFor(() -> grid(all).getAdapter().getItemCount() == 20);
        pull(all.findViewById(R.id.refreshLayout), false);
        waitFor(() -> grid(all).getAdapter().getItemCount() == 28);
        View skills = page(pager, 2);
        waitFor(() -> grid(skills).getAdapter().getItemCount() == 3);

        // filter: 中小学 > 高中数学, 点播课, price high to low
        main.findViewById(R.id.iv_screen_class).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View filter = popup.getContentView();
        ((ViewGroup) filter.findViewById(R.id.first_select)).getChildAt(1).performClick();
        ((ViewGroup) filter.findViewById(R.id.second_select)).getChildAt(1).performClick();
        ((ViewGroup) filter.findViewById(R.id.teaching_methods)).getChildAt(1).performClick();
        filter.findViewById(R.id.sort_down_layer).performClick();
        popup.dismiss();
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0f);
        View school = page(pager, 1);
        waitFor(() -> pager.getCurrentItem() == 1 && "¥119.00".equals(price(grid(school), 0)));
        assertEquals(20, grid(school).getAdapter().getItemCount());
        pull(school.findViewById(R.id.refreshLayout), false);
        // 22 VOD maths courses: the last two of the same filter are the cheapest (free)
        waitFor(() -> grid(school).getAdapter().getItemCount() == 22 && "免费".equals(price(grid(school), 21)));

        // the same filter on 全部, whose list had reached its end: page 2 of the 24 VOD courses still loads
        main.findViewById(R.id.iv_screen_class).performClick();
        ((ViewGroup) popup.getContentView().findViewById(R.id.first_select)).getChildAt(0).performClick();
        popup.dismiss();
        waitFor(() -> pager.getCurrentItem() == 0 && "¥129.00".equals(price(grid(all), 0)));
        pull(grid(all), false);
        waitFor(() -> grid(all).getAdapter().getItemCount() == 24);
    }
}
