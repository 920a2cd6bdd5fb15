/*
 * Covers applying to a tutor from TeacherMessageActivity, against a server that TutorSupport
 * starts for each test and tearDown stops. open passes the tutorId, an isFrom of 1 and a title,
 * then settles so the page's data is bound. A logged-in student's application must lock the apply
 * button and appear in MyApplyIngFragment. Without a login, the button must lead to LoginActivity.
 */
package lu.jalvinor.phone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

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
import lu.jalvinor.phone.bean.MyTeacherBean;
import lu.jalvinor.phone.fragment.MyApplyIngFragment;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TeacherMessageActivityTest {

    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TeacherMessageActivity open(int tutorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherMessageActivity.class)
                .putExtra("tutorId", tutorId).putExtra("isFrom", 1).putExtra("title", "赵老师");
        TeacherMessageActivity activity = Robolectric.buildActivity(TeacherMessageActivity.class, intent).setup().get();
        TutorSupport.settle();
        return activity;
    }

    @Test
    public void aStudentAppliesAndSeesTheApplicationUnderSentApplications() {
        TutorSupport.login(TutorSupport.STUDENT);
        TeacherMessageActivity detail = open(4);
        Button apply = (Button) detail.findViewById(R.id.apply_btn);
        assertEquals("申请辅导", apply.getText().toString());
        apply.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting empty content shows a toast and leaves the dialog open; the assertion after
        // the toast checks it was not dismissed.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertEquals("请填写申请内容", TutorSupport.toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.content_tv)).setText("想学交互设计");
        dialog.findViewById(R.id.negativeButton).performClick();
        TutorSupport.settle();
        // After a successful application, the button shows the waiting text and is disabled, so
        // the same tutor cannot be applied to twice.
        assertEquals("等待导师处理", apply.getText().toString());
        assertFalse(apply.isEnabled());

        FragmentActivity sent = TutorSupport.host(MyApplyIngFragment.newInstance());
        ListAdapter rows = TutorSupport.rows(sent, R.id.pull_refresh_list);
        // The count of 2 is the new application plus one already in the seed. The new one is
        // listed first, with status 1.
        assertEquals(2, rows.getCount());
        assertEquals("赵老师", ((MyTeacherBean) rows.getItem(0)).getName());
        assertEquals(1, ((MyTeacherBean) rows.getItem(0)).getStatus());
    }

    @Test
    public void withoutLoginTheButtonOpensLogin() {
        // No login precedes this, so the click opens LoginActivity instead of the application
        // dialog.
        TeacherMessageActivity detail = open(1);
        detail.findViewById(R.id.apply_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
