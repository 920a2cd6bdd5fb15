/*
 * Runs IndexActivity against the stub server and checks the course list on its first screen and
 * the message badge. start points YLRequest.SERVER at the stub and stop clears it, so later tests
 * do not reach a stopped server. Replies arrive asynchronously, so each check first waits through
 * until and then asserts the exact value.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.IndexActivity;
import server.Server;

import static lu.jalvinor.phone.MenuScreens.rows;
import static lu.jalvinor.phone.MenuScreens.tapText;
import static lu.jalvinor.phone.MenuScreens.until;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AllClassFragmentTest {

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

    /** J29: the side menu's first screen lists the 12 seeded courses 10 a page, pull-up adds the
     *  next page, the filter keeps the free ones, and a category narrows them further. */
    @Test
    public void listsPagesAndFiltersTheSeededCourses() throws Exception {
        // setup takes the activity through create, start and resume, which begins the first page
        // load.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) index.findViewById(R.id.pull_refresh_list);
        ListView list = refresh.getRefreshableView();
        until(() -> rows(list) == 10);
        assertEquals(10, rows(list));

        // Scrolling to the second-to-last row brings the list to its end, so the gesture below
        // counts as a pull past the last item.
        list.setSelection(list.getCount() - 2);
        until(() -> list.getLastVisiblePosition() == list.getCount() - 2);
        // The extra page brings the 10 rows up to 12.
        pullUp(refresh);
        until(() -> rows(list) == 12);
        assertEquals(12, rows(list));

        // Open the order panel, choose the free price type and confirm; 6 of the 12 courses
        // remain.
        index.findViewById(R.id.screen_order_btn).performClick();
        index.findViewById(R.id.price_type_no).performClick();
        index.findViewById(R.id.order_sure_btn).performClick();
        until(() -> rows(list) == 6);
        assertEquals(6, rows(list));

        index.findViewById(R.id.all_category_btn).performClick();
        // The category menu must be laid out with real height before tapText can find a row to
        // tap.
        until(() -> index.findViewById(R.id.one_listview).getHeight() > 0);
        tapText(index.findViewById(R.id.menu), "移动开发");
        until(() -> rows(list) == 2);
        assertEquals(2, rows(list));
        // The chosen category's name replaces the button's label.
        assertEquals("移动开发", ((TextView) index.findViewById(R.id.all_category_btn)).getText().toString());
    }

    /** Each pushed-message broadcast adds one to the badge, also after the screen has been left and come back to. */
    @Test
    public void badgeCountsMessagesAfterTheScreenComesBack() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        // Pausing and resuming stands for leaving the screen and returning to it; the badge must
        // still respond afterwards.
        controller.pause().resume();
        controller.get().sendBroadcast(new Intent("baidu.lu.yun.messsage.count"));
        // The broadcast is delivered on the main looper, so it must be idled before the badge is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("1", ((TextView) controller.get().findViewById(R.id.message_count_textt)).getText().toString());
    }

    /** A finger drawn up over the end of the list. */
    private static void pullUp(PullToRefreshListView refresh) {
        // Every event shares downTime t; the moves follow 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 10; i++) {
            // y falls by 30 at each step, from 300 to 0 at step 10, so the finger travels upward
            // over the list's end.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 300 - i * 30, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
