/*
 * Checks the recently studied and collected course lists of a logged-in user against the stub
 * server. crsIds reads each row's crs_id from the hosted fragment's list, skipping the pull header
 * and footer. One test plays a course in ClassDetailsActivity and expects it on a newly hosted
 * list. The other two make a pull-up that finds nothing, add records, and pull again.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.bean.CourseStudyBean;
import server.Server;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseStudyFragmentTest {

    private Server server;

    @Before
    public void setUp() {
        server = Courses.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<Integer> crsIds(Fragment page) {
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<Integer> ids = new ArrayList<Integer>();
        // Header and footer views are counted by the adapter, so only the positions between them
        // hold CourseStudyBean items.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((CourseStudyBean) list.getAdapter().getItem(i)).getCrs_id());
        }
        return ids;
    }

    /** J38: "最近学习" lists the courses watched, the one just watched among them. */
    @Test
    public void watchedCourseIsListed() throws Exception {
        Courses.login();
        Courses.wifi();
        List<Integer> before = crsIds(Courses.host(new CourseStudyFragment()));
        // Course 101 is already among the seeded studies and 104 is not, so 104 can only appear
        // through the visit below.
        assertTrue(before.contains(101));
        assertFalse(before.contains(104));

        // The course screen plays its first video and reports how far it got, every 10 s once the
        // video's length is known.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailsActivity.class);
        intent.putExtra("course", Courses.course(104, "Swift 高级编程"));
        ActivityController<ClassDetailsActivity> details = Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup();
        // 10500 ms is one 10 s reporting period plus 500 ms, enough for at least one progress
        // report to reach the server.
        Courses.settle(10500);
        // The course screen is closed before a new fragment is hosted, which loads the list again.
        details.pause().stop().destroy();

        // A fresh host makes a fresh request, so the new record must come from the server.
        assertTrue(crsIds(Courses.host(new CourseStudyFragment())).contains(104));
    }

    /** Pulls the page's list up, as for its next page. */
    private static void pullUp(Fragment page) throws Exception {
        Courses.pull((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list), true);
        Courses.settle(1000);
    }

    /** A pull-up past the last record asks that page again next time, once more records exist. */
    @Test
    public void anEmptyPullUpSkipsNoStudyPage() throws Exception {
        Courses.login();
        CourseStudyFragment page = Courses.host(new CourseStudyFragment());
        // This pull-up runs past the last record and brings nothing.
        pullUp(page);
        for (int c = 101; c <= 112; c++) {
            // cmpt_id is the course code followed by 111, e.g. 101 gives 101111, with 10 percent
            // watched.
            Courses.post("/course/updateProgressTimely", "crs_id", "" + c, "cmpt_id", c + "111", "percent", "10");
        }
        pullUp(page);
        // Four rows are expected only if the second pull-up asks again for the page the empty one
        // asked for, rather than the one after it.
        assertEquals(4, crsIds(page).size());
    }

    /** The same for the collected courses. */
    @Test
    public void anEmptyPullUpSkipsNoCollectPage() throws Exception {
        Courses.login();
        CourseCollectFragment page = Courses.host(new CourseCollectFragment());
        pullUp(page);
        // Collects the eleven courses 101 to 111, so the page the empty pull-up asked for now has
        // records.
        for (int c = 101; c <= 111; c++) Courses.post("/course/collection", "crs_id", "" + c);
        pullUp(page);
        // Three rows again show that the empty pull-up did not move on to the next page.
        assertEquals(3, crsIds(page).size());
    }
}
