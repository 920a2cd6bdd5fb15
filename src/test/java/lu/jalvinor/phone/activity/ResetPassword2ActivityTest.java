/*
 * Robolectric tests for ResetPassword2Activity built on ServedTest, whose type, nextToast and
 * logIn helpers drive the screens. open() passes isHasPsw to choose whether the old password field
 * is shown; save() fills the three fields, taps the right title button and returns the next toast.
 * One test changes a real password and proves the old one no longer logs in; the other fixes the
 * order of the checks on the new password.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResetPassword2ActivityTest extends ServedTest {

    private ResetPassword2Activity open(boolean hasPassword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPassword2Activity.class);
        intent.putExtra("isHasPsw", hasPassword);
        return Robolectric.buildActivity(ResetPassword2Activity.class, intent).setup().get();
    }

    private String save(ResetPassword2Activity screen, String old, String new1, String new2) throws Exception {
        type(screen, R.id.reset_old_password, old);
        type(screen, R.id.reset_new_password, new1);
        type(screen, R.id.reset_new_password2, new2);
        screen.findViewById(R.id.right_button).performClick();
        return nextToast();
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        logIn("15000150002", "student123");
        ResetPassword2Activity screen = open(true);
        // A wrong old password gets the error toast; the second save on the same screen succeeds
        // and finishes it.
        assertEquals("原始密码错误", save(screen, "student000", "newpass99", "newpass99"));
        assertEquals("修改成功", save(screen, "student123", "newpass99", "newpass99"));
        assertTrue(screen.isFinishing());

        // With the stored login removed, the old password is refused at LoginActivity and the new
        // one logs in.
        LoginKeeper.getInstance().remove();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_uet, "15000150002");
        type(login, R.id.password_uet, "student123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("账号或密码错误", nextToast());
        logIn("15000150002", "newpass99");
        assertTrue(LoginKeeper.getInstance().isLogin());
    }

    @Test
    public void newPasswordIsCheckedForMatchThenLengthThenSpacesThenOldPassword() throws Exception {
        ResetPassword2Activity screen = open(true);
        // Each input passes one check more than the last: mismatch first, then length outside 6 to
        // 16 with 3 and 17 characters, then a space, and only a valid new password reaches the
        // empty old-password check.
        assertEquals("两次输入的新密码不一致", save(screen, "", "abc", "abcd"));
        assertEquals("密码必须为6-16位", save(screen, "", "abc", "abc"));
        assertEquals("密码必须为6-16位", save(screen, "", "12345678901234567", "12345678901234567"));
        assertEquals("密码不能含空格", save(screen, "", "abc 1234", "abc 1234"));
        assertEquals("请输入原密码", save(screen, "", "abc12345", "abc12345"));

        ResetPassword2Activity noPassword = open(false);
        assertFalse(noPassword.findViewById(R.id.reset_old_password).isShown());
        assertEquals("请输入新密码", ((android.widget.TextView) noPassword.findViewById(R.id.reset_new_password)).getHint().toString());
        // Without an old password only the arrival of some toast is checked, by comparing the
        // count before and after saving.
        int shown = ShadowToast.shownToastCount();
        save(noPassword, "", "abc12345", "abc12345");
        assertTrue(ShadowToast.shownToastCount() > shown);
    }
}
