package lu.jalvinor.phone.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.IndexActivity;
import server.Server;

import static lu.jalvinor.phone.MenuScreens.rows;
import static lu.jalvinor.phone.MenuScreens.tapText;
import static lu.jalvinor.phone.MenuScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AllCourseFragmentTest {

    private Server server;

    @Before
    public void start() {
        server = Server.start(0);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(YLRequest.SERVER);
    }

    /** The plans come first and then a page of courses, whichever reply arrives first; the first
     *  course row carries the category bar; the bar pinned once the list scrolls opens the
     *  category menu, and a category narrows the courses and names itself on the bars. */
    @Test
    public void plansThenCoursesAndTheCategoryBars() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.menu_all_course).performClick();
        index.getSupportFragmentManager().executePendingTransactions();
        ListView list = ((PullToRefreshListView) index.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        until(() -> rows(list) == 11 && list.getChildCount() > 2);
        assertEquals(11, rows(list));
        View plans = list.getChildAt(1);
        View firstCourse = list.getChildAt(2);
        assertEquals("全部方案", ((TextView) plans.findViewById(R.id.all_plan_btn)).getText().toString());
        // The plan strip's row takes its own taps: it is not a course for the list's item tap.
        assertTrue(plans.isClickable());
        assertEquals("全部分类", ((TextView) firstCourse.findViewById(R.id.all_category_btn)).getText().toString());

        list.setSelection(2);
        until(() -> index.findViewById(R.id.top_bar_p).isShown());
        View pinned = index.findViewById(R.id.top_bar_p);
        assertTrue(pinned.isShown());
        pinned.findViewById(R.id.all_category_btn).performClick();
        assertTrue(index.findViewById(R.id.menu).isShown());
        until(() -> index.findViewById(R.id.one_listview).getHeight() > 0);
        tapText(index.findViewById(R.id.menu), "后端开发");
        until(() -> rows(list) == 4);
        assertEquals(4, rows(list));
        assertEquals("后端开发", ((TextView) pinned.findViewById(R.id.all_category_btn)).getText().toString());
    }

    /** Opened offline, a filter applied twice once online lists its courses once; the plans come
     *  with a pull-down, and one that fails keeps them on top. */
    @Test
    public void noPlansYetAndAFailedReload() throws Exception {
        String served = System.getProperty(YLRequest.SERVER);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:1");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.menu_all_course).performClick();
        index.getSupportFragmentManager().executePendingTransactions();
        PullToRefreshListView pull = (PullToRefreshListView) index.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        Courses.settle(1000);
        System.setProperty(YLRequest.SERVER, served);
        index.findViewById(R.id.screen_order_btn).performClick();
        for (int i = 0; i < 2; i++) {
            index.findViewById(R.id.order_sure_btn).performClick();
            Courses.settle(1000);
        }
        assertEquals(10, rows(list));
        Courses.pull(pull, false);
        until(() -> rows(list) == 11);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:1");
        Courses.pull(pull, false);
        Courses.settle(1000);
        assertEquals(1, rows(list));
        assertTrue(((Map<?, ?>) list.getAdapter().getItem(1)).containsKey("one"));
    }
}
