/*
 * Robolectric test for ResetPasswordActivity on ServedTest: it requests an SMS code for a number,
 * reads that code from the server, sets a new password and checks the screen finishes. Logging in
 * with the new password then proves the server stored it, confirmed through the member's nickname.
 */
package lu.jalvinor.phone.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest extends ServedTest {

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.reset_phone_uet, "13800138001");
        reset.findViewById(R.id.reset_code_btn).performClick();
        assertEquals("验证码短信已发送", nextToast());
        // The code typed is the one the server recorded for this number after the code button was
        // tapped.
        type(reset, R.id.reset_code_uet, server.smsCode("13800138001"));
        type(reset, R.id.reset_password_uet, "fresh2024");
        reset.findViewById(R.id.reset_btn).performClick();
        assertEquals("密码重置成功", nextToast());
        assertTrue(reset.isFinishing());

        logIn("13800138001", "fresh2024");
        assertEquals("王老师", LoginKeeper.getMember().getNick_name());
    }
}
