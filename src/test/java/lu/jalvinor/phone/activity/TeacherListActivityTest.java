/*
 * Checks TeacherListActivity, which lists tutors for the careerId extra, using a server that
 * TutorSupport starts for each test and tearDown stops. The first test picks other categories from
 * the title's menu, both a top-level row and a sub-category inside a row, and opens a tutor's
 * page. The second checks that the message-count receiver survives pause and resume without being
 * counted twice and is gone after destroy. The third checks that a stored area id narrows the
 * list.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeacherListActivityTest {

    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the key teachr_name exactly as spelled in the adapter's maps; a row without it adds
     * "null" to the result.
     */
    private static String names(TeacherListActivity list) {
        ListAdapter rows = TutorSupport.rows(list, R.id.teacher_list);
        String names = "";
        for (int i = 0; i < rows.getCount(); i++) names += ((Map<?, ?>) rows.getItem(i)).get("teachr_name") + " ";
        return names.trim();
    }

    /**
     * The title extra is only the starting title; a choice in the menu replaces it, as the first
     * test shows.
     */
    private TeacherListActivity open(int careerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherListActivity.class)
                .putExtra("careerId", careerId).putExtra("title", "后端开发");
        TeacherListActivity list = Robolectric.buildActivity(TeacherListActivity.class, intent).setup().get();
        TutorSupport.settle();
        return list;
    }

    @Test
    public void aCareersTutorsAndTheCareerMenu() {
        TeacherListActivity list = open(2);
        assertEquals("王老师 张老师", names(list));

        list.findViewById(R.id.title).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.teacher_menu).getVisibility());
        ListView menu = (ListView) list.findViewById(R.id.list_view);
        // Choosing a menu row hides the menu, renames the title and reloads the list, so the test
        // settles before reading the rows.
        menu.performItemClick(menu, 4, 0);
        TutorSupport.settle();
        assertEquals(View.GONE, list.findViewById(R.id.teacher_menu).getVisibility());
        assertEquals("设计", ((android.widget.TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals("赵老师", names(list));

        // Builds a fresh view for menu row 1 rather than looking for an attached child. A click on
        // the second child of its category_child_layout then chooses that sub-category.
        View product = menu.getAdapter().getView(1, null, menu);
        ((ViewGroup) product.findViewById(R.id.category_child_layout)).getChildAt(1).performClick();
        TutorSupport.settle();
        assertEquals("需求分析", ((android.widget.TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals("李老师", names(list));

        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.teacher_list)).getRefreshableView();
        // Position 1 is the first data row under the list header; that row's tutor must open with
        // tutorId 2.
        rows.performItemClick(rows, 1, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(2, detail.getIntExtra("tutorId", 0));
    }

    /** Back from a tutor's page, a message counts once; the closed list counts no more. */
    @Test
    public void aReturnToTheListCountsEachMessageOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherListActivity.class).putExtra("careerId", 2);
        ActivityController<TeacherListActivity> list = Robolectric.buildActivity(TeacherListActivity.class, intent).setup();
        // Pause then resume stands for coming back from a tutor's page. If resume registered the
        // receiver a second time, one broadcast would show 2 instead of 1.
        list.pause().resume();
        // The action must match the receiver's filter exactly as spelled, triple s included.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("baidu.lu.yun.messsage.count"));
        ShadowLooper.idleMainLooper();
        assertEquals("1", ((android.widget.TextView) list.get().findViewById(R.id.message_count_text)).getText().toString());
        // After destroy, no registered receiver may still listen for the action, so the activity
        // must unregister it somewhere in its lifecycle.
        list.destroy();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("baidu.lu.yun.messsage.count"));
        }
    }

    @Test
    public void theCityPickedOnTheFindTeacherTabFiltersTheList() {
        // The area id is written with commit before the activity loads; with it set, only one of
        // career 2's two tutors remains.
        RuntimeEnvironment.getApplication().getSharedPreferences("area", 0).edit().putInt("id", 110000).commit();
        assertEquals("王老师", names(open(2)));
    }
}
