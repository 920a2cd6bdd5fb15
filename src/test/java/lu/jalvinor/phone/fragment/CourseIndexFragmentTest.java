/*
 * Hosts CourseIndexFragment through Courses against the stub server and checks the course codes it
 * lists as categories, order options and paging change the query. codes() reads only the adapter's
 * course items, between the header and footer views. category and order drive the two menus, then
 * settle for a second so the new reply is shown.
 */
package lu.jalvinor.phone.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import server.Server;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CourseIndexFragmentTest {

    private Server server;
    private View page;

    @Before
    public void setUp() throws Exception {
        server = Courses.start();
        page = Courses.host(CourseIndexFragment.newInstance()).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView courses() {
        return ((PullToRefreshListView) page.findViewById(R.id.all_course_list)).getRefreshableView();
    }

    /** The course codes listed, in order. */
    private String codes() {
        ListView list = courses();
        StringBuilder sb = new StringBuilder();
        // The adapter counts the pull headers and footers too; skipping them leaves only
        // CourseBean items.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            sb.append(sb.length() > 0 ? "," : "").append(((CourseBean) list.getAdapter().getItem(i)).getCrs_code());
        }
        return sb.toString();
    }

    /** Taps a category of the menu: group g, or its child c, or that child's child t (-1 for none). */
    private void category(int g, int c, int t) throws InterruptedException {
        page.findViewById(R.id.all_category_btn).performClick();
        ExpandableListView menu = (ExpandableListView) page.findViewById(R.id.one_listview);
        // A negative c taps the group row itself.
        if (c < 0) {
            menu.getExpandableListAdapter().getGroupView(g, true, null, menu).performClick();
        } else {
            // Each call builds a fresh child view from the adapter. Position 0 in the row is child
            // c itself and its own children follow, so t + 1 gives 0 when t is -1.
            ViewGroup child = (ViewGroup) menu.getExpandableListAdapter().getChildView(g, c, false, null, menu);
            child.getChildAt(t + 1).performClick();
        }
        Courses.settle(1000);
    }

    private void order(int... options) throws InterruptedException {
        page.findViewById(R.id.screen_order_btn).performClick();
        // Options are clicked in the given order before confirming, so a later option in the same
        // group overrides an earlier one.
        for (int id : options) page.findViewById(id).performClick();
        page.findViewById(R.id.order_sure_btn).performClick();
        Courses.settle(1000);
    }

    /** J28: the plans strip and the newest courses, ten a page; a pull-up adds the next page. */
    @Test
    public void plansAndPagedCourses() throws Exception {
        RecyclerView plans = (RecyclerView) page.findViewById(R.id.recycler_view);
        assertEquals(2, plans.getAdapter().getItemCount());
        // The first page holds ten codes in the order the stub returns them.
        assertEquals("109,107,112,106,104,110,102,103,108,101", codes());
        Courses.pull((PullToRefreshListView) page.findViewById(R.id.all_course_list), true);
        Courses.settle(1000);
        // The pull-up appends the remaining two, 111 and 105, keeping the first ten in place.
        assertEquals("109,107,112,106,104,110,102,103,108,101,111,105", codes());
        // Back from a course, the pages loaded so far come again in one request.
        Courses.comeBack();
        assertEquals("109,107,112,106,104,110,102,103,108,101,111,105", codes());
    }

    /** A category at any level, then order, difficulty and price narrow the list; nothing left shows the empty text. */
    @Test
    public void categoryOrderDifficultyAndPrice() throws Exception {
        // Group 1 at the top level keeps seven courses; the button then shows the group's name and
        // the menu closes.
        category(1, -1, -1);
        assertEquals("107,106,104,102,103,101,105", codes());
        assertEquals("编程开发", ((Button) page.findViewById(R.id.all_category_btn)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.menu).getVisibility());

        // The first grandchild of group 1's first child narrows the list to two.
        category(1, 0, 0);
        assertEquals("102,101", codes());

        // Sorting by score, middle difficulty and paid price leave only 102.
        order(R.id.order_type_score, R.id.difficulty_type_middle, R.id.price_type_yes);
        assertEquals("102", codes());
        // The order options survive a change of category: group 0 with the same options lists
        // 102,106,112.
        category(0, -1, -1);
        assertEquals("102,106,112", codes());

        category(1, 0, 0);
        // Senior difficulty under that grandchild leaves nothing, so the list is empty and the
        // no-course text shows.
        order(R.id.difficulty_type_senior);
        assertEquals("", codes());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_none).getVisibility());
        assertEquals("额哦，该分类下暂无课程哦", ((TextView) page.findViewById(R.id.none_tag)).getText().toString());
    }
}
