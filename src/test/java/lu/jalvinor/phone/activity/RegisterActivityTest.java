/*
 * Robolectric tests for RegisterActivity against a local Server reached through the YLRequest
 * system property, which each test sets and clears in finally. The first registers with the SMS
 * code the server recorded for the number, then checks that the activity finishes with a stored
 * login; Shown.answer follows each tap that sends a request. The second checks when the code
 * button is enabled, a number refused before any code is issued, and the sixty-second countdown.
 */
package lu.jalvinor.phone.activity;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import lu.jalvinor.Shown;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registersWithTheSmsCodeAndLogsIn() throws Exception {
        Server server = Server.start(0);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
        try {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            ((EditText) register.findViewById(R.id.username_uet)).setText("13912345678");
            register.findViewById(R.id.code_btn).performClick();
            Shown.answer(register);
            assertEquals("验证码短信已发送", Shown.toast());
            ((EditText) register.findViewById(R.id.code_uet)).setText(server.smsCode("13912345678"));
            ((EditText) register.findViewById(R.id.password_uet)).setText("abc123");
            register.findViewById(R.id.register_btn).performClick();
            Shown.answer(register);
            assertEquals("注册成功", Shown.toast());
            // Finishing is checked only after one more answer following the success toast.
            Shown.answer(register);
            assertTrue(register.isFinishing());
            assertTrue(LoginKeeper.getInstance().isLogin());
        } finally {
            server.stop();
            System.clearProperty(YLRequest.SERVER);
        }
    }

    @Test
    public void smsButtonNeedsAnElevenDigitMobileNumberAndCountsDownSixtySeconds() throws Exception {
        Server server = Server.start(0);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
        try {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            EditText phone = (EditText) register.findViewById(R.id.username_uet);
            Button code = (Button) register.findViewById(R.id.code_btn);
            // A 10-digit number disables the button and any 11 digits enable it, even a number the
            // click then refuses.
            phone.setText("1391234567");
            assertFalse(code.isEnabled());
            phone.setText("14012345678");
            assertTrue(code.isEnabled());
            code.performClick();
            assertEquals("手机号格式不正确", Shown.toast());
            // No code is recorded for the refused number, so the click sent nothing to the server.
            assertNull(server.smsCode("14012345678"));

            phone.setText("18012345678");
            code.performClick();
            Shown.answer(register);
            assertEquals("验证码短信已发送", Shown.toast());
            // Right after sending the label counts from 59; 57 more seconds leave 2, and 2 more
            // end the countdown and re-enable the button, while during the count a new valid
            // number keeps it disabled.
            assertEquals("重新发送59", code.getText().toString());
            assertFalse(code.isEnabled());
            phone.setText("18012345679");
            assertFalse(code.isEnabled());
            ShadowLooper.idleMainLooper(57, TimeUnit.SECONDS);
            assertEquals("重新发送2", code.getText().toString());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("重新发送", code.getText().toString());
            assertTrue(code.isEnabled());
        } finally {
            server.stop();
            System.clearProperty(YLRequest.SERVER);
        }
    }
}
