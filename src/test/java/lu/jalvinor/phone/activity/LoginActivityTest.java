/*
 * Robolectric tests for LoginActivity: one checks how the login button's enabled state follows the
 * two fields, the other logs in against a local Server with a rejected and then an accepted
 * password. The server test points YLRequest at the server through a system property and clears it
 * in finally, so later tests are not left aimed at a stopped port. login() builds a new activity
 * each time, fills both fields, taps the button and passes the activity to Shown.answer before the
 * caller checks the toast and LoginKeeper.
 */
package lu.jalvinor.phone.activity;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.Shown;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginButtonNeedsAccountAndSixToSixteenCharacterPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录", ((android.widget.TextView) login.findViewById(android.R.id.title)).getText().toString());
        EditText user = (EditText) login.findViewById(R.id.username_uet);
        EditText password = (EditText) login.findViewById(R.id.password_uet);
        Button button = (Button) login.findViewById(R.id.login_btn);
        // Password lengths probe both ends of the range: 5 characters disable the button, 6 enable
        // it, 17 disable it, 16 enable it; an empty account then disables it even with a valid
        // password.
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
        // Port 0 lets the server take any free port, which port() reads back for the URL.
        Server server = Server.start(0);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
        try {
            LoginActivity login = login("15000150002", "wrong123");
            assertEquals("账号或密码错误", Shown.toast());
            // After a wrong password the screen stays open and no login is stored; the right one
            // finishes the screen and stores the member.
            assertFalse(login.isFinishing());
            assertFalse(LoginKeeper.getInstance().isLogin());
            login = login("15000150002", "student123");
            assertTrue(login.isFinishing());
            assertEquals("小明", LoginKeeper.getMember().getNick_name());
            assertTrue(LoginKeeper.getInstance().isLogin());
        } finally {
            server.stop();
            System.clearProperty(YLRequest.SERVER);
        }
    }

    private static LoginActivity login(String user, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_uet)).setText(user);
        ((EditText) login.findViewById(R.id.password_uet)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        Shown.answer(login);
        return login;
    }
}
