/*
 * Checks the coaching report screen against the server from `TutorSupport`. Each test logs in as
 * some account, opens `CommentReportActivity` for an `applyId`, and lets `TutorSupport.settle`
 * apply the server's reply. It then reads the header, the stage and final comment lists, the share
 * title, or the failure toast.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import lu.jalvinor.start.Screen;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentReportActivityTest {

    private Server server;

    @Before
    public void setUp() {
        // A new server is started before each test and stopped after it.
        server = TutorSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CommentReportActivity open(int applyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentReportActivity.class).putExtra("applyId", applyId);
        CommentReportActivity report = Robolectric.buildActivity(CommentReportActivity.class, intent).setup().get();
        // Runs pending work after setup so the report's reply is already shown when the caller
        // reads the views.
        TutorSupport.settle();
        return report;
    }

    @Test
    public void theStudentReadsAndSharesTheReportOfAFinishedCoaching() {
        TutorSupport.login(TutorSupport.STUDENT);
        CommentReportActivity report = open(2);
        assertEquals("导师:李老师 某互联网公司 产品总监", ((TextView) report.findViewById(R.id.tch_name_text)).getText().toString());
        assertEquals("2016-01-02~2016-03-02", ((TextView) report.findViewById(R.id.duration_text)).getText().toString());
        // Each list item is a `Map`, and its "level" entry holds the displayed level text.
        Map<?, ?> stage = (Map<?, ?>) ((ListView) report.findViewById(R.id.duration_com_list)).getAdapter().getItem(0);
        assertEquals("2级", stage.get("level"));
        Map<?, ?> last = (Map<?, ?>) ((ListView) report.findViewById(R.id.final_com_list)).getAdapter().getItem(0);
        assertEquals("7级", last.get("level"));
        report.findViewById(R.id.right_button).performClick();
        // Tapping the right button shares the report, and `getLastShared` returns what was shared,
        // so the title can be checked.
        assertTrue(OnekeyShare.getLastShared().get("title").contains("七级!速速围观这枚\"业内精英\""));
    }

    /** A coaching ended without a stage rating: the empty stage list takes no room from the final comment. */
    @Test
    public void aReportWithoutStageCommentsShowsTheFinalComment() {
        TutorSupport.login(TutorSupport.TUTOR);
        // The same map is reused, so `finishApply` carries `applyId` 4 together with the added
        // level and content. No stage rating is ever posted for this coaching.
        Map<String, String> finish = new HashMap<>();
        finish.put("applyId", "4");
        TutorSupport.post("/tutorTeacher/acceptApply", finish);
        finish.put("level", "5");
        finish.put("content", "进步很快");
        TutorSupport.post("/tutorTeacher/finishApply", finish);
        CommentReportActivity report = open(4);
        // Views have no real size until they are measured and laid out, so the heights below would
        // be 0 for both lists without this call.
        Screen.layOut(report.getWindow().getDecorView());
        // The empty stage list must collapse to height 0 while the final list keeps a positive
        // height.
        assertEquals(0, report.findViewById(R.id.duration_com_list).getHeight());
        assertTrue(report.findViewById(R.id.final_com_list).getHeight() > 0);
    }

    @Test
    public void anotherStudentGetsNoReport() {
        // Logs in as another account, for which the server refuses report 2, so the screen shows
        // the failure toast.
        TutorSupport.login("15000150003");
        open(2);
        assertEquals("获取失败", TutorSupport.toast());
    }
}
