/*
 * Walks SettingActivity, for a logged-in student, through the wifi and push switches, cache
 * clearing and logout, then taps the push row while logged out. Wifi changes reach WifiKeeper
 * straight away, while push changes land in PushKeeper only after asynchronous work, so only the
 * push steps use waitUntil. The steps depend on their order: the last block relies on the logout
 * just before it.
 */
package lu.jalvinor.phone.activity;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;
import lu.jalvinor.phone.view.SwitchButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServedTest {

    @Test
    public void switchesClearCacheAndLogout() throws Exception {
        // Push work is started before the login and before the activity is built; the push switch
        // is then expected to start checked.
        PushManager.startWork(RuntimeEnvironment.getApplication(), 0, "");
        logIn("15000150002", "student123");
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchButton wifi = (SwitchButton) setting.findViewById(R.id.switch_wifi);
        SwitchButton push = (SwitchButton) setting.findViewById(R.id.switch_accept);
        assertTrue(wifi.isChecked());
        setting.findViewById(R.id.text_setting_wifi).performClick();
        assertFalse(wifi.isChecked());
        // A tap on the row's text toggles the switch as well; WifiKeeper holds -1 for off and 1
        // for on.
        assertEquals(-1, WifiKeeper.getMember());
        wifi.performClick();
        assertEquals(1, WifiKeeper.getMember());

        assertTrue(push.isChecked());
        setting.findViewById(R.id.text_setting_accept).performClick();
        // The push state is written only after asynchronous work, so the test waits on PushKeeper
        // before it reads the switch.
        waitUntil(() -> PushKeeper.getMember() == -1);
        assertFalse(push.isChecked());
        push.performClick();
        waitUntil(() -> PushKeeper.getMember() == 1);
        assertEquals(1, PushKeeper.getMember());

        setting.findViewById(R.id.setting_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ui_positive).performClick();
        assertEquals("清除成功", nextToast());
        // After the dialog is confirmed, the displayed cache size must read 0B, not just be
        // smaller.
        assertEquals("0B", text(setting, R.id.setting_clear_cache_size));

        assertEquals("退出登录", text(setting, R.id.exit));
        setting.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ui_positive).performClick();
        // The exit label changes only when the asynchronous logout has completed, so the test
        // waits on the text rather than on the login flag.
        waitUntil(() -> text(setting, R.id.exit).equals("立即登录"));
        assertFalse(LoginKeeper.getInstance().isLogin());

        // Logged out, a tap on the push row says why, once, and changes nothing.
        boolean shown = push.isChecked();
        // The switch state, the stored push value and the toast count are recorded before the tap,
        // so the checks below compare against them.
        int kept = PushKeeper.getMember(), toasts = ShadowToast.shownToastCount();
        setting.findViewById(R.id.text_setting_accept).performClick();
        assertEquals("登录后方可修改", nextToast());
        // The pause gives a delayed second toast or a late switch change time to show up before
        // the counts are compared.
        Courses.settle(500);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(shown, push.isChecked());
        assertEquals(kept, PushKeeper.getMember());
    }
}
