/*
 * Checks that the plan list screen shows the plans from the course backend and opens a plan's
 * detail screen when it is clicked. Each test gets its own server from Courses.start(), which is
 * stopped afterwards, and Courses.settle(1500) gives the asynchronous list load time to finish
 * before the grid is read.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.PlanListBean;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllPlanActivityTest {

    private Server server;

    @Before
    public void setUp() {
        server = Courses.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J36: all plans are listed, and a plan opens its detail screen. */
    @Test
    public void listsThePlansAndOpensOne() throws Exception {
        AllPlanActivity plans = Robolectric.buildActivity(AllPlanActivity.class).setup().get();
        Courses.settle(1500);
        // The grid sits inside the pull-to-refresh wrapper, so the adapter has to be read from
        // getRefreshableView().
        GridView grid = ((PullToRefreshGridView) plans.findViewById(R.id.pull_grid_view)).getRefreshableView();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("产品经理成长", ((PlanListBean) grid.getAdapter().getItem(1)).getName());
        // The position and row id passed are both 1, but the "pid" extra checked below is 2, so
        // the id has to come from the plan's data and not from the click arguments.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(plans).getNextStartedActivity();
        assertEquals(LearnPlanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("pid", 0));
    }
}
