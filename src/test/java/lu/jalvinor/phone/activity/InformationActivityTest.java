/*
 * Robolectric tests for InformationActivity, each run against a server from TutorSupport.start()
 * with a tutor logged in before any screen is built. open() launches the activity with title,
 * view_type and tutor_status extras, and rows() then finds an attached fragment by its exact class
 * and counts that fragment's list rows. One test checks the two-tab list of applications and
 * switching tabs; the other checks the dialog message shown when tutor_status is 0.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import lu.jalvinor.phone.fragment.StudentApplyAllFragment;
import lu.jalvinor.phone.fragment.StudentApplyIngFragment;
import server.Server;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
        TutorSupport.login(TutorSupport.TUTOR);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the activity through setup(), so it is created, started and resumed, and calls settle
     * before returning, so callers read views only after that.
     */
    private InformationActivity open(String title, int viewType, int tutorStatus) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class)
                .putExtra("title", title).putExtra("view_type", viewType).putExtra("tutor_status", tutorStatus);
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        TutorSupport.settle();
        return info;
    }

    /**
     * Returns the data row count of the first attached fragment whose class equals page exactly,
     * or -1 when none matches; a subclass of page would not match.
     */
    private static int rows(InformationActivity info, Class<?> page) {
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == page) {
                ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
                // The adapter count includes header and footer views, so both are subtracted; for
                // example an adapter count of 3 with one header and no footer gives 2 rows.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
            }
        }
        return -1;
    }

    @Test
    public void receivedApplicationsInTwoTabs() {
        InformationActivity info = open("收到的申请", 3, 1);
        assertEquals("收到的申请", ((TextView) info.findViewById(android.R.id.title)).getText().toString());
        assertEquals("待处理", ((Button) info.findViewById(R.id.viewPage_a)).getText().toString());
        assertEquals(1, rows(info, StudentApplyIngFragment.class));
        // Tapping the second tab button moves the pager to index 1 and gives that button the text
        // color checked below, after which the second fragment's list is counted.
        info.findViewById(R.id.viewPage_b).performClick();
        TutorSupport.settle();
        assertEquals(1, ((ViewPager) info.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(0xffce3a46, ((Button) info.findViewById(R.id.viewPage_b)).getCurrentTextColor());
        assertEquals(2, rows(info, StudentApplyAllFragment.class));
    }

    @Test
    public void aDisabledTutorIsTold() {
        open("个人资料", 1, 0);
        assertEquals("您的导师功能已被禁用，\n请尽快联系我们。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ui_message)).getText().toString());
    }
}
