package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServedTest {

    @Test
    public void registersWithPhoneAndSmsCodeThenLogsIn() throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.username_uet, "13912345678");
        register.findViewById(R.id.code_btn).performClick();
        assertEquals("验证码短信已发送", nextToast());
        type(register, R.id.code_uet, server.smsCode("13912345678"));
        type(register, R.id.password_uet, "abc12345");
        register.findViewById(R.id.register_btn).performClick();
        waitUntil(() -> register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(LoginKeeper.getInstance().isLogin());
        assertEquals("用户5678", LoginKeeper.getMember().getNick_name());
    }

    @Test
    public void smsButtonNeedsAnElevenDigitMobileNumberAndCountsDownSixtySeconds() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button code = (Button) register.findViewById(R.id.code_btn);
        type(register, R.id.username_uet, "1391234567");
        assertFalse(code.isEnabled());
        type(register, R.id.username_uet, "14012345678");
        assertTrue(code.isEnabled());
        code.performClick();
        assertEquals("手机号格式不正确", nextToast());
        assertNull(server.smsCode("14012345678"));

        type(register, R.id.username_uet, "18012345678");
        code.performClick();
        assertEquals("验证码短信已发送", nextToast());
        assertEquals("重新发送59", code.getText().toString());
        assertFalse(code.isEnabled());
        type(register, R.id.username_uet, "18012345679");
        assertFalse(code.isEnabled());
        ShadowLooper.idleMainLooper(57, TimeUnit.SECONDS);
        assertEquals("重新发送2", code.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("重新发送", code.getText().toString());
        assertTrue(code.isEnabled());
    }
}
