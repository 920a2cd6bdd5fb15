/*
 * Tests the find-teacher fragment against the local test server that TutorSupport starts before
 * each test and stops after it. The test hosts the fragment alone and checks the recommended tutor
 * rows. It also checks the career grid in the first row and the button in the last row, reading
 * the intents they start. Finally it opens the city picker, picks Beijing and checks that the
 * choice is stored in shared preferences and shown on the city label.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import lu.jalvinor.phone.bean.HotTeacherBean;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** FindTeacherFragment is a tab of SecondIndexActivity; here it sits in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class FindTeacherFragmentTest {

    /**
     * Handle on the server started in setUp; stopped in tearDown so no server outlives its test.
     */
    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void careersRecommendedTutorsAndTheCityPicker() {
        FragmentActivity tab = TutorSupport.host(FindTeacherFragment.newInstance());
        // Adapter of the recommended list: row 0 holds the career grid and row 3 the bottom
        // button, so the four rows are more than tutor entries.
        ListAdapter rows = TutorSupport.rows(tab, R.id.hot_teacher_list);
        assertEquals(4, rows.getCount());
        assertEquals("李老师", ((HotTeacherBean) rows.getItem(2)).getName());
        // Building the row with no convertView and no parent gives a fresh view whose grid can be
        // queried directly.
        View grid = rows.getView(0, null, null);
        GridView careers = (GridView) grid.findViewById(R.id.index_grids);
        assertEquals(5, careers.getAdapter().getCount());
        // Position 1, the second career, must carry careerId 2 and the title 后端开发 into the list
        // screen it starts.
        careers.performItemClick(null, 1, 0);
        Intent list = shadowOf(tab).getNextStartedActivity();
        assertEquals(2, list.getIntExtra("careerId", 0));
        assertEquals("后端开发", list.getStringExtra("title"));
        View last = rows.getView(3, null, null);
        last.findViewById(R.id.findteacher_bottom_btn).performClick();
        // The default -1 makes an absent extra fail; the bottom button has to send careerId 0
        // explicitly.
        assertEquals(0, shadowOf(tab).getNextStartedActivity().getIntExtra("careerId", -1));

        tab.findViewById(R.id.all_city_text).performClick();
        // Lets the click's work run so the popup exists before it is fetched as the latest one.
        TutorSupport.settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView areas = (GridView) popup.getContentView().findViewById(R.id.area_grid);
        // Position 0 is the nationwide entry, so Beijing sits at position 1.
        assertEquals("全国", ((TextView) areas.getAdapter().getView(0, null, areas)).getText().toString());
        View beijing = areas.getAdapter().getView(1, null, areas);
        // The listener is called directly with position 1 and id 1, as a tap on the Beijing cell
        // would.
        areas.getOnItemClickListener().onItemClick(areas, beijing, 1, 1);
        // Advances the main looper 300 ms so work the pick posts with a delay runs before the
        // checks.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The pick is stored as area id 110000 under key "id" in the "area" preferences; the
        // default 0 fails if nothing was written.
        assertEquals(110000, tab.getSharedPreferences("area", 0).getInt("id", 0));
        assertEquals("北京", ((TextView) tab.findViewById(R.id.all_city_text)).getText().toString());
    }
}
