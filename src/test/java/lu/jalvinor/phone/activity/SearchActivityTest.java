/*
 * Robolectric tests for SearchActivity against a server from Courses.start(); setUp builds the
 * activity and settles so the hot words from the server are laid out before any test reads them.
 * search() types a word, taps the search button and settles; results() unwraps the pull-to-refresh
 * list. Tests check hot words, keyword results, the SearchHistory order, paging and the empty
 * text.
 */
package lu.jalvinor.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.SearchHistory;
import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Server server;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        server = Courses.start();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Courses.settle(1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView results() {
        return ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private void search(String word) throws InterruptedException {
        ((TextView) search.findViewById(R.id.search_uet)).setText(word);
        search.findViewById(R.id.search_btn).performClick();
        Courses.settle(1500);
    }

    /** J30: hot words from the server, a keyword finds its courses and goes into the history. */
    @Test
    public void hotWordsHistoryAndKeyword() throws Exception {
        LinearLayout hot = (LinearLayout) search.findViewById(R.id.hot_search_layout);
        assertTrue(hot.getChildCount() > 0);
        assertEquals("Java", ((TextView) hot.getChildAt(0)).getText().toString());

        search("Android");
        ListView list = results();
        // Data rows exclude header and footer views, and getItem positions below are offset by the
        // header count for the same reason.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        for (int i = 0; i < 2; i++) {
            CourseBean bean = (CourseBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
            assertTrue(bean.getCrs_name().contains("Android"));
        }
        // The latest search sits at history index 0.
        assertEquals("Android", SearchHistory.getMember().get(0).getCourse_name());

        // A hot word searches too, and goes in front of the history.
        hot.getChildAt(0).performClick();
        Courses.settle(1500);
        assertEquals("Java", ((TextView) search.findViewById(R.id.search_uet)).getText().toString());
        assertEquals("Java", SearchHistory.getMember().get(0).getCourse_name());
        assertEquals("Android", SearchHistory.getMember().get(1).getCourse_name());
    }

    /** Results come ten a page, a pull-up adds the next page; a word with no course shows the empty text. */
    @Test
    public void pagingAndNothingFound() throws Exception {
        // An empty word gives a first page of ten courses; the pull-up then adds two more for 12.
        search("");
        ListView list = results();
        int headers = list.getHeaderViewsCount() + list.getFooterViewsCount();
        assertEquals(10, list.getAdapter().getCount() - headers);
        Courses.pull((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list), true);
        Courses.settle(1500);
        assertEquals(12, list.getAdapter().getCount() - headers);
        // The list itself was told of the new rows.
        assertEquals(12 + headers, list.getCount());

        // The empty text shows for a word with no course and is hidden again once a later search
        // finds courses.
        search("没有这门课");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_none).getVisibility());
        search("Android");
        assertEquals(View.GONE, search.findViewById(R.id.search_none).getVisibility());
    }
}
