/*
 * Checks how the search screen's presenter stores search history in the Room database, through a
 * view that only records the entries it is shown. Eleven saves, a repeat of 课程5 and an empty query
 * are followed by one load: the list holds the ten newest, newest first, with the repeat left in
 * place and the empty query dropped. Clearing and loading again gives an empty list.
 */
package com.bokecc.szmainmodule.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bokecc.AppCore;
import com.bokecc.datastore.db.entity.SearchContentEntity;
import com.bokecc.szmainmodule.bean.CourseItemInfo;
import com.bokecc.szmainmodule.view.CourseListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Search history as the search screen's presenter keeps it in the Room database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseListPresenterTest {

    /**
     * Replaced in full on each showCourseCache, so it always holds the last load.
     */
    private final List<String> shown = new ArrayList<>();

    private final CourseListView view = new CourseListView() {
        @Override
        public void showCourses(int total, boolean hasNext, ArrayList<CourseItemInfo> courses) {
        }

        @Override
        public void showCourseCache(List<SearchContentEntity> contents) {
            shown.clear();
            for (SearchContentEntity entity : contents) {
                shown.add(entity.getContent());
            }
        }

        @Override
        public void hideLoading() {
        }
    };

    @Test
    public void historyKeepsTenNewestFirstWithoutRepeatsOrEmptiesAndClears() {
        // The database must exist before the presenter saves or loads, hence both calls before
        // creating it.
        AppCore.init(RuntimeEnvironment.getApplication());
        AppCore.getInstance().initDatabase(RuntimeEnvironment.getApplication());
        CourseListPresenter<CourseListView> presenter = new CourseListPresenter<>();
        presenter.attachView(view);

        for (int i = 1; i <= 11; i++) {
            presenter.saveSearchHistory("课程" + i);
        }
        // A repeat of an entry already stored; the expected list shows it neither adds a row nor
        // moves to the front.
        presenter.saveSearchHistory("课程5");
        presenter.saveSearchHistory("");
        presenter.loadSearchHistory();
        List<String> expected = new ArrayList<>();
        // Worked through: 课程1 to 课程11 are eleven saves, so 课程1, the oldest, falls out, and the
        // newest ten read 课程11 down to 课程2.
        for (int i = 11; i >= 2; i--) {
            expected.add("课程" + i);
        }
        assertEquals(expected, shown);

        presenter.clearSearchHistory();
        presenter.loadSearchHistory();
        assertEquals(new ArrayList<String>(), shown);
    }
}
