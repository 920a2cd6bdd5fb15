/*
 * Exercises the course details screen against the Courses backend with wifi set. The tests cover
 * the tabs and their content, collecting and un-collecting a course, which needs a login, leaving
 * a comment through CommentActivity, comment paging starting over on resume, recreation, and
 * sharing. open() builds each screen with a "course" extra and records its controller, and
 * tearDown destroys every recorded screen before stopping the server. Courses.settle waits for the
 * asynchronous loads before anything is read.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.CourseStudyBean;
import lu.jalvinor.phone.bean.GetCommentBean;
import lu.jalvinor.phone.fragment.ClassMenuFragment;
import lu.jalvinor.phone.fragment.CourseCollectFragment;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailsActivityTest {

    private Server server;

    @Before
    public void setUp() {
        server = Courses.start();
        // Every test runs with the connection marked as wifi.
        Courses.wifi();
    }

    /** Course screens opened, closed at the end so their players stop reporting progress. */
    private final List<ActivityController<ClassDetailsActivity>> opened = new ArrayList<ActivityController<ClassDetailsActivity>>();

    @After
    public void tearDown() {
        // The screens are destroyed before the server is stopped.
        for (ActivityController<ClassDetailsActivity> c : opened) c.pause().stop().destroy();
        server.stop();
    }

    private ActivityController<ClassDetailsActivity> open(int code, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailsActivity.class);
        intent.putExtra("course", Courses.course(code, name));
        ActivityController<ClassDetailsActivity> controller = Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup();
        opened.add(controller);
        // Two seconds give the screen time to load the catalogue, the details and the comments.
        Courses.settle(2000);
        return controller;
    }

    private static String text(ClassDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView comments(ClassDetailsActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.course_notice_list)).getRefreshableView();
    }

    /** J31: the course opens on its details tab, with the catalogue and the comments beside it. */
    @Test
    public void opensWithCatalogueDetailsAndComments() throws Exception {
        ClassDetailsActivity details = open(101, "Android 入门").get();
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager);
        // The pager's pages are 0 for the catalogue, 1 for the details and 2 for the comments;
        // third_tv switches to page 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("目录", text(details, R.id.first_tv));
        // The catalogue's video list is static in ClassMenuFragment, so it is read without going
        // through the pager.
        assertEquals(3, ClassMenuFragment.getVideoList().size());
        assertEquals("1-1 课程介绍", ClassMenuFragment.getVideoList().get(0).getName());
        assertEquals("初级课程", text(details, R.id.msg_level_text));
        assertEquals("主讲师：王老师", text(details, R.id.main_teacher_name_tv));
        ListView list = comments(details);
        // Header and footer views are subtracted, which leaves the two comments seeded for course
        // 101.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        details.findViewById(R.id.third_tv).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    /** J33: collecting needs a login; a collected course is under "课程收藏" until it is un-collected. */
    @Test
    public void collectAndUncollect() throws Exception {
        ClassDetailsActivity details = open(103, "iOS 开发基础").get();
        details.findViewById(R.id.class_star).performClick();
        // Without a login, the star opens LoginActivity and collects nothing.
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        Courses.login();
        // The screen is opened again after logging in, so the new screen sees the session.
        details = open(103, "iOS 开发基础").get();
        details.findViewById(R.id.class_star).performClick();
        Courses.settle(1000);
        assertEquals("已收藏", Courses.lastToast());
        CourseCollectFragment collected = Courses.host(new CourseCollectFragment());
        ListView list = ((PullToRefreshListView) collected.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The first data row of the hosted collection list, after its headers, is the newly
        // collected course.
        assertEquals(103, ((CourseStudyBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getCrs_id());

        details.findViewById(R.id.class_star).performClick();
        Courses.settle(1000);
        assertEquals("取消成功", Courses.lastToast());
        Courses.comeBack();
        // After un-collecting and coming back, course 102 heads the list, and the refresh is no
        // longer running.
        assertEquals(102, ((CourseStudyBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getCrs_id());
        assertTrue(!((PullToRefreshListView) collected.getView().findViewById(R.id.pull_refresh_list)).isRefreshing());
    }

    /** J34: the comment button asks the score, the comment screen stores it, and the comments tab shows it. */
    @Test
    public void commentShowsInTheCommentsTab() throws Exception {
        Courses.login();
        ActivityController<ClassDetailsActivity> controller = open(101, "Android 入门");
        ClassDetailsActivity details = controller.get();
        details.findViewById(R.id.class_comment).performClick();
        Courses.settle(1000);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(101, intent.getIntExtra("crsId", 0));
        assertEquals(0, intent.getIntExtra("isCom", -1));

        // The details screen is paused while the comment screen runs and resumed afterwards; the
        // new comment appears in the comments tab after that resume.
        controller.pause();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((RatingBar) comment.findViewById(R.id.ratingbar)).setRating(3);
        ((EditText) comment.findViewById(R.id.content_et)).setText("节奏刚好");
        comment.findViewById(R.id.right_button).performClick();
        Courses.settle(1000);
        assertTrue(comment.isFinishing());
        controller.resume();
        Courses.settle(1000);
        ListView list = comments(details);
        assertEquals("节奏刚好", ((GetCommentBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getContent());
        // Asks the server for the course's score after the rating of 3 was submitted; the test
        // expects 6.
        assertEquals(6, Courses.post("/course/getCrsScore", "crsId", "101").getInt("result"));
    }

    /** Back on the course screen after paging the comments, they list from the first page again. */
    @Test
    public void commentsReloadFromTheFirstPage() throws Exception {
        Courses.login();
        // Nine extra comments on top of the two seeded ones make eleven. The pull with true loads
        // all eleven, while a fresh first page holds ten, so the count after the resume shows the
        // paging starting over. The constant 2 removes the header and footer rows.
        for (int i = 0; i < 9; i++) Courses.post("/course/setAppCrsComment", "crsId", "101", "commentText", "好" + i, "avatar", "");
        ActivityController<ClassDetailsActivity> controller = open(101, "Android 入门");
        Courses.pull((PullToRefreshListView) controller.get().findViewById(R.id.course_notice_list), true);
        Courses.settle(1000);
        ListView list = comments(controller.get());
        assertEquals(11, list.getAdapter().getCount() - 2);
        controller.pause().resume();
        Courses.settle(1000);
        assertEquals(10, list.getAdapter().getCount() - 2);
    }

    /** A course screen the system recreates (process restore) still shows its catalogue, details and comments. */
    @Test
    public void recreatedScreenKeepsItsCourse() throws Exception {
        // recreate() destroys the screen and builds it again from the same intent and saved state;
        // the test relies on that rebuilt screen finding course 101 again.
        ActivityController<ClassDetailsActivity> controller = open(101, "Android 入门").recreate();
        Courses.settle(2000);
        assertEquals("主讲师：王老师", text(controller.get(), R.id.main_teacher_name_tv));
        assertEquals(2, comments(controller.get()).getAdapter().getCount() - 2);
    }

    /** J35: the player's share button hands the course to the share stand-in. */
    @Test
    public void shareReachesTheShareStandIn() throws Exception {
        ClassDetailsActivity details = open(101, "Android 入门").get();
        details.findViewById(R.id.title_share_btn).performClick();
        // The share title is built around the course name, and the shared URL ends with the course
        // id.
        assertEquals("星光学堂—《Android 入门》", OnekeyShare.getLastShared().get("title"));
        assertTrue(OnekeyShare.getLastShared().get("url").endsWith("crsId=101"));
    }
}
