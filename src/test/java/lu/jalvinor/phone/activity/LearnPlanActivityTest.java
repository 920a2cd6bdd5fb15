/*
 * Robolectric tests for LearnPlanActivity and MyPlanFragment against a server from
 * Courses.start(). open(pid) launches the activity for a plan id, settles, and keeps the
 * expandable list in the stages field, which header() and the tests read. header() asks the
 * adapter for a fresh group 0 view each time, so after a join or quit the tests call it again
 * rather than reuse an old row. myPlans() hosts a new MyPlanFragment and counts its grid items,
 * giving the number of plans the logged-in user has joined. Tests cover expanding a stage, opening
 * a course, joining, quitting, the login redirect, an unknown plan, double taps and reloading.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.fragment.MyPlanFragment;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LearnPlanActivityTest {

    private Server server;
    /**
     * Set by each open() call; a second open() replaces this and stages, as joinAndQuitStates does
     * after logging in.
     */
    private LearnPlanActivity plan;
    private ExpandableListView stages;

    @Before
    public void setUp() {
        server = Courses.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The pid extra selects the plan; the tests use 1, 2 and 99, the last for a plan the server
     * does not return.
     */
    private void open(int pid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnPlanActivity.class);
        intent.putExtra("pid", pid);
        plan = Robolectric.buildActivity(LearnPlanActivity.class, intent).setup().get();
        Courses.settle(1500);
        stages = (ExpandableListView) plan.findViewById(R.id.expandableListView);
    }

    /** The first stage's row, which also carries the plan's header, as the list draws it now. */
    private View header() {
        // Passing null as the convert view makes the adapter build a new row that reflects the
        // current state.
        return stages.getExpandableListAdapter().getGroupView(0, false, null, stages);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int myPlans() throws InterruptedException {
        // Each call hosts a new fragment, so the count reflects the server at that moment: 1
        // before joining plan 2 and 2 after.
        MyPlanFragment mine = Courses.host(new MyPlanFragment());
        GridView grid = ((PullToRefreshGridView) mine.getView().findViewById(R.id.pull_grid_view)).getRefreshableView();
        return grid.getAdapter().getCount();
    }

    /** J37: a plan shows its stages, a stage its courses, and a course opens; joining puts it under "我的方案". */
    @Test
    public void stagesCoursesAndJoining() throws Exception {
        Courses.login();
        open(2);
        ExpandableListAdapter adapter = stages.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("产品经理成长", text(header(), R.id.plan_name_tv));
        assertEquals("第一阶段 需求与原型", text(header(), R.id.learn_stage_title));

        header().findViewById(R.id.expandable_text).performClick();
        Courses.settle(1000);
        assertTrue(stages.isGroupExpanded(0));
        assertEquals(2, adapter.getChildrenCount(0));
        // Flat position 1 is the first child under expanded group 0, since position 0 is the group
        // row itself; its click starts an activity whose course extra is checked.
        stages.performItemClick(null, 1, 0);
        CourseBean course = (CourseBean) shadowOf(plan).getNextStartedActivity().getSerializableExtra("course");
        assertEquals(108, course.getCrs_code());

        // Counted before the join so the rise from 1 to 2 shows the join reached the server.
        assertEquals(1, myPlans());
        header().findViewById(R.id.plan_join_btn).performClick();
        Courses.settle(1500);
        assertEquals("加入成功", Courses.lastToast());
        assertEquals("退出方案", text(header(), R.id.plan_join_btn));
        assertEquals(2, myPlans());
    }

    /** Not logged in the join button asks to log in; joined it shows the progress and quits; quit it joins again. */
    @Test
    public void joinAndQuitStates() throws Exception {
        // Without Courses.login() the progress text stays gone and the join button starts
        // LoginActivity instead of joining.
        open(1);
        assertEquals(View.GONE, header().findViewById(R.id.plan_progress_a_tv).getVisibility());
        header().findViewById(R.id.plan_join_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        Courses.login();
        open(1);
        View header = header();
        assertEquals("退出方案", text(header, R.id.plan_join_btn));
        assertEquals(View.VISIBLE, header.findViewById(R.id.plan_progress_a_tv).getVisibility());
        assertTrue(text(header, R.id.plan_progress_b_tv).startsWith("已学"));
        assertEquals(1, myPlans());

        // Quitting drops the joined count to 0, restores the join label and leaves the first group
        // collapsed.
        header.findViewById(R.id.plan_join_btn).performClick();
        Courses.settle(1500);
        assertEquals("退出成功", Courses.lastToast());
        assertEquals("加入方案", text(header(), R.id.plan_join_btn));
        assertEquals(View.GONE, header().findViewById(R.id.plan_progress_a_tv).getVisibility());
        assertEquals(0, myPlans());
        assertFalse(stages.isGroupExpanded(0));
    }

    /** A plan the server doesn't know: the waiting spinner goes away. */
    @Test
    public void unknownPlanDropsTheSpinner() throws Exception {
        open(99);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Two taps on a stage before its courses arrive list each course once. */
    @Test
    public void twoQuickTapsListTheCoursesOnce() throws Exception {
        // Both clicks land before settle; a children count of 2 shows the second tap did not add
        // the two courses again.
        open(2);
        View intro = header().findViewById(R.id.expandable_text);
        intro.performClick();
        intro.performClick();
        Courses.settle(1000);
        assertEquals(2, stages.getExpandableListAdapter().getChildrenCount(0));
    }

    /** Back on "我的方案" after a pull-up, the joined plan is listed from the first page again. */
    @Test
    public void myPlansReloadFromTheFirstPage() throws Exception {
        Courses.login();
        MyPlanFragment mine = Courses.host(new MyPlanFragment());
        // Pulled with true, the pull-up case, and then comeBack; a count of 1 shows the list
        // restarted from the first page instead of keeping the appended one.
        Courses.pull((PullToRefreshGridView) mine.getView().findViewById(R.id.pull_grid_view), true);
        Courses.settle(1000);
        Courses.comeBack();
        assertEquals(1, ((PullToRefreshGridView) mine.getView().findViewById(R.id.pull_grid_view)).getRefreshableView().getAdapter().getCount());
    }
}
