/*
 * Tests the "my info" tab of the launcher activity, once logged out and once logged in as a tutor.
 * It uses helpers inherited from ServedTest (logIn, waitUntil, text) together with two local
 * helpers. myInfo builds the launcher and switches to the tab. open taps a view and returns the
 * intent that the tap started. Logged out, the entries lead to login. Logged in, the tab shows
 * name, balance and badge, and each entry opens its own screen with its view_type.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;
import lu.jalvinor.phone.activity.SecondIndexActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest extends ServedTest {

    /**
     * Without a login the name slot shows the login prompt, the tutor section is gone, and both
     * the name and "my course" lead to LoginActivity.
     */
    @Test
    public void loggedOutOffersLogin() throws Exception {
        SecondIndexActivity home = myInfo();
        assertEquals("点击登录", text(home, R.id.user_name_text));
        assertEquals(View.GONE, home.findViewById(R.id.teacher_have_layout).getVisibility());
        // getShortClassName is relative to the app package, hence the leading ".activity." form.
        assertEquals(".activity.LoginActivity", open(home, R.id.user_name_text).getComponent().getShortClassName());
        assertEquals(".activity.LoginActivity", open(home, R.id.my_course_btn).getComponent().getShortClassName());
    }

    /** J21: name and balance from /personal/catalog, the badge of waiting applications, every entry's screen. */
    @Test
    public void tutorSeesNameAndBalanceAndEachEntryOpensItsScreen() throws Exception {
        logIn("13800138001", "tutor123");
        final SecondIndexActivity home = myInfo();
        // Profile data arrives asynchronously, so the test waits for the balance text to take its
        // "云豆" suffix before asserting; checking earlier would see the placeholder.
        waitUntil(() -> text(home, R.id.user_balance_text).endsWith("云豆"));
        assertEquals("王老师", text(home, R.id.user_name_text));
        assertEquals("300云豆", text(home, R.id.user_balance_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.teacher_have_layout).getVisibility());
        // The badge counts waiting applications; the tutor account has exactly one.
        assertEquals("1", text(home, R.id.un_apply_num));
        // Each row holds a view id, the simple name of the expected activity and the expected
        // view_type. A 0 also passes when the extra is absent, because getIntExtra falls back to
        // 0.
        Object[][] entries = {
                {R.id.right_btn, "MessageActivity", 0}, {R.id.user_head_img, "UserMessageActivity", 0},
                {R.id.user_name_text, "UserMessageActivity", 0}, {R.id.setting_btn, "SettingActivity", 0},
                {R.id.apply_to_teacher_btn, "ApplyToTeacherActivity", 0},
                {R.id.account_balance_btn, "TradeRecordActivity", 0}, {R.id.user_recruit_btn, "RecruitActivity", 0},
                {R.id.user_student_btn, "InformationActivity", 2}, {R.id.student_apply_btn, "InformationActivity", 3},
                {R.id.my_apply_btn, "InformationActivity", 4}, {R.id.user_teacher_btn, "InformationActivity", 5},
                {R.id.my_course_btn, "InformationActivity", 6}, {R.id.cache_video_btn, "CatchVideoActivity", 0},
                {R.id.live_show_btn, "AllPlanActivity", 0}};
        // Each tap is followed at once by taking its intent, so every intent is matched to the tap
        // that started it. A tap that starts nothing returns null and fails on getComponent.
        for (Object[] entry : entries) {
            Intent intent = open(home, (Integer) entry[0]);
            assertEquals(".activity." + entry[1], intent.getComponent().getShortClassName());
            assertEquals(entry[2], intent.getIntExtra("view_type", 0));
        }
        // The help icon shows a dialog rather than starting an activity.
        home.findViewById(R.id.yundou_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the launcher through the full lifecycle, switches to the my-info tab, then idles the
     * main looper so the fragment change runs before any view is looked up.
     */
    private static SecondIndexActivity myInfo() {
        SecondIndexActivity home = Robolectric.buildActivity(SecondIndexActivity.class).setup().get();
        home.findViewById(R.id.myinfo_text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Taps the view, then takes the next started intent off the activity's shadow; the result is
     * null if the tap started nothing.
     */
    private static Intent open(SecondIndexActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }
}
