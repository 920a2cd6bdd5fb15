/*
 * Tests WeChat login twice against the served test backend, using the inherited helpers next,
 * waitUntil, type, nextToast and server. The first time, the WeChat button leads through
 * WXEntryActivity to UnionLoginActivity with type "wx". There the phone is bound with the SMS code
 * the server sent, which logs the user in. After logging out, a second WeChat login skips binding,
 * finishes the login screen and yields the same user id.
 */
package lu.jalvinor.phone.wxapi;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.UnionLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends ServedTest {

    /** The same WeChat user is one identity across sign-ins: bound once, then logged straight in. */
    @Test
    public void weChatLoginReachesWXEntryActivityAndClosesLogin() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_weixin).performClick();
        // next returns the activity that the previous one started, here the WeChat entry screen.
        final Activity entry = next(login);
        assertTrue(entry instanceof WXEntryActivity);
        // The bind screen is started asynchronously, so the test waits until an intent is pending;
        // peek leaves it queued for next.
        waitUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent bindPhone = shadowOf(entry).peekNextStartedActivity();
        assertEquals(UnionLoginActivity.class.getName(), bindPhone.getComponent().getClassName());
        assertEquals("wx", bindPhone.getStringExtra("type"));
        Activity union = next(entry);
        type(union, R.id.username_uet, "13700002222");
        union.findViewById(R.id.code_btn).performClick();
        // Takes the toast the code request shows before reading the code.
        nextToast();
        // The code is read from the server, which records what it sent to each number.
        type(union, R.id.code_uet, server.smsCode("13700002222"));
        union.findViewById(R.id.bound_btn).performClick();
        // Binding logs in asynchronously; the user id is read only once the login is stored.
        waitUntil(() -> LoginKeeper.getInstance().isLogin());
        String userId = LoginKeeper.getMember().getUsr_id();

        // Logging out locally means the second login must come entirely from the WeChat identity.
        LoginKeeper.getInstance().remove();
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_weixin).performClick();
        next(again);
        // The login screen finishing shows the known WeChat user was logged straight in, with no
        // bind screen.
        waitUntil(() -> again.isFinishing());
        assertTrue(again.isFinishing());
        assertEquals(userId, LoginKeeper.getMember().getUsr_id());
    }
}
