/*
 * Follows a QQ login through LoginActivity for a new identity. The test waits for the binding
 * screen, binds a phone with the code the server issued, and then checks that a second QQ login
 * skips binding and restores the same user id. Both activities work asynchronously, so each step
 * waits on a started activity or on finishing.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnionLoginActivityTest extends ServedTest {

    /** J4 and J6: a new QQ identity binds a phone here; the next QQ login logs straight in. */
    @Test
    public void qqLoginOfANewIdentityBindsAPhoneThenLogsStraightIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        // The QQ flow starts the binding screen only after asynchronous work, so the test polls
        // for a started activity.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        final Activity union = next(login);
        type(union, R.id.username_uet, "13700001111");
        union.findViewById(R.id.code_btn).performClick();
        assertEquals("验证码短信已发送", nextToast());
        // server.smsCode returns the code the server generated for this number, which is then
        // typed in as a user would.
        type(union, R.id.code_uet, server.smsCode("13700001111"));
        union.findViewById(R.id.bound_btn).performClick();
        waitUntil(() -> union.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(union).getResultCode());
        assertTrue(LoginKeeper.getInstance().isLogin());
        String userId = LoginKeeper.getMember().getUsr_id();

        // Removing the stored login makes the second LoginActivity start logged out. The now-bound
        // QQ identity must then finish it directly, without a binding screen.
        LoginKeeper.getInstance().remove();
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_qq).performClick();
        waitUntil(() -> again.isFinishing());
        assertEquals(userId, LoginKeeper.getMember().getUsr_id());
    }
}
