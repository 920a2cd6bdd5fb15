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

import static org.junit.Assert.assertEquals;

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

    private static int crsId(ListView list, int row) {
        return ((CourseStudyBean) list.getAdapter().getItem(list.getHeaderViewsCount() + row)).getCrs_id();
    }

    /** J38: "最近学习" lists the courses watched, the one just watched first. */
    @Test
    public void watchedCourseComesFirst() throws Exception {
        Courses.login();
        Courses.wifi();
        CourseStudyFragment before = Courses.host(new CourseStudyFragment());
        ListView list = ((PullToRefreshListView) before.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(101, crsId(list, 0));
        int rows = list.getAdapter().getCount();

        // The course screen plays its first video and reports how far it got.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailsActivity.class);
        intent.putExtra("course", Courses.course(104, "Swift 高级编程"));
        ActivityController<ClassDetailsActivity> details = Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup();
        Courses.settle(3000);
        details.pause().stop().destroy();

        CourseStudyFragment after = Courses.host(new CourseStudyFragment());
        list = ((PullToRefreshListView) after.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(104, crsId(list, 0));
        assertEquals(rows + 1, list.getAdapter().getCount());
    }
}
