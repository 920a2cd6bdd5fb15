package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServedTest {

    @Test
    public void loginButtonNeedsAccountAndSixToSixteenCharacterPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录", ((android.widget.TextView) login.findViewById(android.R.id.title)).getText().toString());
        EditText user = (EditText) login.findViewById(R.id.username_uet);
        EditText password = (EditText) login.findViewById(R.id.password_uet);
        Button button = (Button) login.findViewById(R.id.login_btn);
        user.setText("13800000000");
        password.setText("12345");
        assertFalse(button.isEnabled());
        password.setText("123456");
        assertTrue(button.isEnabled());
        password.setText("12345678901234567");
        assertFalse(button.isEnabled());
        password.setText("1234567890123456");
        assertTrue(button.isEnabled());
        user.setText("");
        assertFalse(button.isEnabled());
    }

    @Test
    public void logsInWithPasswordAndRefusesAWrongOne() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_uet, "15000150002");
        type(login, R.id.password_uet, "student999");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("账号或密码错误", nextToast());
        assertFalse(LoginKeeper.getInstance().isLogin());

        type(login, R.id.password_uet, "student123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("登录成功", nextToast());
        assertTrue(login.isFinishing());
        assertEquals("小明", LoginKeeper.getMember().getNick_name());
    }

    /** J4 and J6: a new QQ identity binds a phone in UnionLoginActivity; the next QQ login logs straight in. */
    @Test
    public void qqLoginOfANewIdentityBindsAPhoneThenLogsStraightIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        final Activity union = next(login);
        type(union, R.id.username_uet, "13700001111");
        union.findViewById(R.id.code_btn).performClick();
        assertEquals("验证码短信已发送", nextToast());
        type(union, R.id.code_uet, server.smsCode("13700001111"));
        union.findViewById(R.id.bound_btn).performClick();
        waitUntil(() -> union.isFinishing());
        assertTrue(LoginKeeper.getInstance().isLogin());
        String userId = LoginKeeper.getMember().getUsr_id();

        LoginKeeper.getInstance().remove();
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_qq).performClick();
        waitUntil(() -> again.isFinishing());
        assertEquals(userId, LoginKeeper.getMember().getUsr_id());
    }
}
