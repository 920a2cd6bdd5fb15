package lu.jalvinor.phone.fragment;

import android.content.Intent;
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

    private static List<Integer> crsIds(CourseStudyFragment page) {
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<Integer> ids = new ArrayList<Integer>();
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
        assertTrue(before.contains(101));
        assertFalse(before.contains(104));

        // The course screen plays its first video and reports how far it got.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailsActivity.class);
        intent.putExtra("course", Courses.course(104, "Swift 高级编程"));
        ActivityController<ClassDetailsActivity> details = Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup();
        Courses.settle(3000);
        details.pause().stop().destroy();

        assertTrue(crsIds(Courses.host(new CourseStudyFragment())).contains(104));
    }
}
