/*
 * Exercises a tutor's handling of applications through StudentMessageActivity, against a server
 * that TutorSupport starts for each test and tearDown stops. The main test switches accounts with
 * TutorSupport.login between steps. The student account sends an application by direct POST; the
 * tutor then refuses one, accepts another and ends the accepted one with a rating. Each state is
 * checked in the activity's status text and in list fragments hosted through TutorSupport.host.
 * names reads the visible rows of those lists.
 */
package lu.jalvinor.phone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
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

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import lu.jalvinor.phone.bean.MyStudentsBean;
import lu.jalvinor.phone.bean.MyTeacherBean;
import lu.jalvinor.phone.fragment.MyStudentedFragment;
import lu.jalvinor.phone.fragment.MyStudentingFragment;
import lu.jalvinor.phone.fragment.MyTeacherIngFragment;
import lu.jalvinor.phone.fragment.MyTeacheredFragment;
import lu.jalvinor.phone.fragment.StudentApplyIngFragment;
import lu.jalvinor.phone.view.UIEditDialog;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentMessageActivityTest {

    private static final String XIAOHONG = "15000150003";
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
     * Passes apply_id and type as extras, then settles, so the server's reply has been bound to
     * the views before any assertion. The tests here always pass 2 as the type.
     */
    private StudentMessageActivity open(int applyId, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentMessageActivity.class)
                .putExtra("apply_id", applyId).putExtra("type", type);
        StudentMessageActivity activity = Robolectric.buildActivity(StudentMessageActivity.class, intent).setup().get();
        TutorSupport.settle();
        return activity;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the names of the rows with single spaces, taking nick names from MyStudentsBean rows
     * and names from any other row cast to MyTeacherBean. An empty list gives "".
     */
    private static String names(FragmentActivity page) {
        ListAdapter rows = TutorSupport.rows(page, R.id.pull_refresh_list);
        String names = "";
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            names += (row instanceof MyStudentsBean ? ((MyStudentsBean) row).getNick_name() : ((MyTeacherBean) row).getName()) + " ";
        }
        return names.trim();
    }

    @Test
    public void anEditDialogShowsTheBottomMessageItWasGiven() {
        // Builds the dialog on a bare activity, so only setBottomMsg is under test.
        Dialog dialog = new UIEditDialog.Builder(Robolectric.buildActivity(android.app.Activity.class).setup().get())
                .setBottomMsg("请写明理由").create();
        assertEquals("请写明理由", ((TextView) dialog.findViewById(R.id.bottom_msg)).getText().toString());
    }

    @Test
    public void theTutorRefusesOneAcceptsAnotherAndFinishesItWithARating() {
        TutorSupport.login(XIAOHONG);
        Map<String, String> apply = new HashMap<String, String>();
        apply.put("tutorId", "1");
        apply.put("content", "想做 Android 开发");
        // The application goes straight to the server as the XIAOHONG account, giving the tutor a
        // second pending application beside the seeded one.
        TutorSupport.post("/tutor/applyTutor", apply);

        TutorSupport.login(TutorSupport.TUTOR);
        FragmentActivity received = TutorSupport.host(StudentApplyIngFragment.newInstance());
        // Both apply ids are read by position below, so this order, with the new applicant first,
        // is what lets the later steps pick the right application.
        assertEquals("小红 小刚", names(received));
        ListAdapter rows = TutorSupport.rows(received, R.id.pull_refresh_list);
        int hong = ((MyStudentsBean) rows.getItem(0)).getApply_id();
        int gang = ((MyStudentsBean) rows.getItem(1)).getApply_id();

        // On a pending application, action_btn_b opens the refusal dialog with its reason layout
        // visible.
        StudentMessageActivity refused = open(gang, 2);
        refused.findViewById(R.id.action_btn_b).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.refuse_reason_layout).getVisibility());
        // Submitting with an empty reason keeps the dialog and reveals bottom_msg instead of
        // sending anything.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottom_msg).getVisibility());
        EditText reason = (EditText) dialog.findViewById(R.id.content_tv);
        reason.setText("没有时间");
        // Two taps on the same tag must leave exactly the typed reason followed by a single
        // semicolon.
        dialog.findViewById(R.id.foundation_tag).performClick();
        dialog.findViewById(R.id.foundation_tag).performClick();
        assertEquals("没有时间;", reason.getText().toString());
        // With the field cleared, one tap on major_tag fills it with that tag's text and
        // separator. That becomes the submitted reason, which refuse_reason_text shows after its
        // label.
        reason.setText("");
        dialog.findViewById(R.id.major_tag).performClick();
        assertEquals("专业不对口;", ((EditText) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.negativeButton).performClick();
        TutorSupport.settle();
        assertEquals("已拒绝", text(refused, R.id.apply_status_text));
        assertEquals("拒绝理由：专业不对口;", text(refused, R.id.refuse_reason_text));

        // action_btn_a accepts. The tutor's ongoing list then holds the new student together with
        // the seeded one.
        StudentMessageActivity accepted = open(hong, 2);
        accepted.findViewById(R.id.action_btn_a).performClick();
        TutorSupport.settle();
        assertEquals("辅导中", text(accepted, R.id.apply_status_text));
        assertEquals("小红 小明", names(TutorSupport.host(MyStudentingFragment.newInstance())));
        // The student's side is checked mid-test; the accepted activity stays open across the
        // login switch and is used again below.
        TutorSupport.login(XIAOHONG);
        assertEquals("王老师", names(TutorSupport.host(MyTeacherIngFragment.newInstance())));

        TutorSupport.login(TutorSupport.TUTOR);
        // On an accepted application the same button opens the finishing dialog with a rating bar,
        // not the refusal dialog.
        accepted.findViewById(R.id.action_btn_b).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_tv)).setText("进步很快");
        dialog.findViewById(R.id.negativeButton).performClick();
        // A comment without stars is held back with a message in bottom_msg, so the second submit
        // only succeeds after a rating is set.
        assertEquals("您忘了给学员评星了!", ((TextView) dialog.findViewById(R.id.bottom_msg)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(8);
        assertEquals("8(高级)", ((TextView) dialog.findViewById(R.id.dialog_com_level)).getText().toString());
        dialog.findViewById(R.id.negativeButton).performClick();
        TutorSupport.settle();
        assertEquals("辅导完成", text(accepted, R.id.apply_status_text));
        assertEquals("小红", names(TutorSupport.host(MyStudentedFragment.newInstance())));

        TutorSupport.login(XIAOHONG);
        // Once finished, the application leaves the student's ongoing list and appears only in the
        // finished list.
        assertEquals("", names(TutorSupport.host(MyTeacherIngFragment.newInstance())));
        FragmentActivity finished = TutorSupport.host(MyTeacheredFragment.newInstance());
        assertEquals("王老师", names(finished));
        ListView list = ((PullToRefreshListView) finished.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Position 1 is the first data row, because the pull-to-refresh list's header takes
        // position 0.
        list.performItemClick(list, 1, 0);
        Intent detail = shadowOf(finished).getNextStartedActivity();
        assertEquals(hong, detail.getIntExtra("applyId", 0));

        // The report is opened directly with the same applyId, to check that the saved level and
        // text come back from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentReportActivity.class).putExtra("applyId", hong);
        CommentReportActivity report = Robolectric.buildActivity(CommentReportActivity.class, intent).setup().get();
        TutorSupport.settle();
        ListAdapter finals = ((ListView) report.findViewById(R.id.final_com_list)).getAdapter();
        assertEquals("8级", ((Map<?, ?>) finals.getItem(0)).get("level"));
        assertEquals("进步很快", ((Map<?, ?>) finals.getItem(0)).get("content"));
        assertTrue(text(report, R.id.stu_name_text).contains("小红"));
    }
}
