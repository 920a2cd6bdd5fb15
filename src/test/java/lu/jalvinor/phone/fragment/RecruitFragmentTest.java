/*
 * Tests the tutor's recruiting form (RecruitActivity) against the local test server, logged in as
 * the tutor before each test. The first test edits price, cycle unit, region and coaching
 * directions and saves. It then reopens the form and queries the server to show that the values
 * come back the same. The second shows that a blank field blocks the save and leaves stored data
 * alone. The third checks that destroying the form unregisters its region broadcast receiver.
 */
package lu.jalvinor.phone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import lu.jalvinor.phone.activity.AddCoachDirectionActivity;
import lu.jalvinor.phone.activity.RecruitActivity;
import lu.jalvinor.phone.view.FlowLayout;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecruitFragmentTest {

    /**
     * Started per test in setUp and stopped in tearDown.
     */
    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
        // Logs in only after the server is up, so every test runs as the tutor account.
        TutorSupport.login(TutorSupport.TUTOR);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the form as a tutor (tutor_status 1) and settles so the stored settings load into the
     * fields before the caller reads them.
     */
    private RecruitActivity open() {
        RecruitActivity recruit = Robolectric.buildActivity(RecruitActivity.class,
                new Intent().putExtra("tutor_status", 1)).setup().get();
        TutorSupport.settle();
        return recruit;
    }

    private static String text(RecruitActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the texts of the tag children with single spaces, e.g. "Android开发 Java开发"; a layout
     * with no tags gives "".
     */
    private static String tags(RecruitActivity a) {
        FlowLayout flow = (FlowLayout) a.findViewById(R.id.coach_direction_tag);
        String s = "";
        for (int i = 0; i < flow.getChildCount(); i++) s += ((TextView) flow.getChildAt(i)).getText() + " ";
        return s.trim();
    }

    @Test
    public void savedSettingsLoadBackTheSame() {
        RecruitActivity recruit = open();
        assertEquals("王老师", text(recruit, R.id.show_name_udt));
        // The loaded price is shown with two decimals.
        assertEquals("1200.00", text(recruit, R.id.coach_money_edit));
        assertEquals("Android开发 Java开发", tags(recruit));

        ((EditText) recruit.findViewById(R.id.coach_money_edit)).setText("4.99");
        // After choosing weeks, the reloaded cycle field still reads "3" while the server holds
        // "3周".
        recruit.findViewById(R.id.week_btn).performClick();
        recruit.findViewById(R.id.user_region_btn).performClick();
        TutorSupport.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.region_picker)).setValue(1);
        picker.findViewById(R.id.negativeButton).performClick();
        assertEquals("上海", text(recruit, R.id.user_region_text));

        recruit.findViewById(R.id.add_coach_direction_layout).performClick();
        Intent toDirections = shadowOf(recruit).getNextStartedActivity();
        // The directions screen is built from the exact intent the form started, so it receives
        // the same extras.
        AddCoachDirectionActivity directions = Robolectric.buildActivity(AddCoachDirectionActivity.class, toDirections).setup().get();
        TutorSupport.settle();
        ListView list = (ListView) directions.findViewById(R.id.listview_direction);
        View product = list.getAdapter().getView(0, null, list);
        ((ViewGroup) product.findViewById(R.id.direction_child_layout)).getChildAt(1).performClick();
        directions.findViewById(R.id.make_sure_btn).performClick();
        // The directions screen's result is handed back by hand, keyed by the starting intent, so
        // the form's result handling adds the new tag.
        shadowOf(recruit).receiveResult(toDirections, shadowOf(directions).getResultCode(), shadowOf(directions).getResultIntent());
        assertEquals("Android开发 Java开发 需求分析", tags(recruit));

        recruit.findViewById(R.id.save_btn).performClick();
        TutorSupport.settle();
        // A successful save shows the toast and closes the form.
        assertEquals("保存成功", TutorSupport.toast());
        assertTrue(recruit.isFinishing());

        // A fresh form reloads from the server, so matching values prove the save reached it
        // rather than lingering in the old screen.
        RecruitActivity again = open();
        assertEquals("4.99", text(again, R.id.coach_money_edit));
        assertEquals("3", text(again, R.id.coach_cycle_edit));
        assertEquals("上海", text(again, R.id.user_region_text));
        assertEquals("Android开发 Java开发 需求分析", tags(again));
        // Asks the server directly: price 499 is the hundredths of 4.99 and the cycle carries its
        // week unit.
        assertTrue(TutorSupport.post("/tutor/getTutorDetail", java.util.Collections.singletonMap("tutorId", "1"))
                .contains("\"price\":499,\"cycle\":\"3周\""));
    }

    /**
     * A blank contact field must produce the "incomplete" dialog and keep the form open without
     * saving.
     */
    @Test
    public void anEmptyFieldKeepsTheFormUnsaved() {
        RecruitActivity recruit = open();
        ((EditText) recruit.findViewById(R.id.contact_way_edit)).setText("");
        recruit.findViewById(R.id.save_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("保存失败，招徒信息保存不完整", ((TextView) dialog.findViewById(R.id.dialog_ui_title)).getText().toString());
        assertFalse(recruit.isFinishing());
        // A newly opened form still shows the old contact, so nothing was written on the failed
        // save.
        assertEquals("微信 wang_dev", text(open(), R.id.contact_way_edit));
        ((EditText) recruit.findViewById(R.id.coach_money_edit)).setText("");
        // Clearing the price field makes it fill itself back in as "0.00".
        assertEquals("0.00", text(recruit, R.id.coach_money_edit));
    }

    @Test
    public void closingTheFormLetsGoOfItsRegionReceiver() {
        // Builds, sets up and destroys a form; afterwards no registered receiver may still listen
        // for the region action.
        Robolectric.buildActivity(RecruitActivity.class, new Intent().putExtra("tutor_status", 1)).setup().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("lu.jalvinor.phone.region"));
        }
    }
}
