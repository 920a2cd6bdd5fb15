/*
 * Drives the account settings screen in Robolectric against the backend that ServedTest serves,
 * and checks three things: how the phone number and email are masked, binding a new phone and
 * email through child screens, and toggling the bound accounts along with the message badge. Every
 * test starts from open(), which logs in and waits for the screen to fill in. After that, a test
 * either clicks into a child activity and hands its result back with back(), or changes the
 * account directly over YLRequest and reloads the screen with pause/resume. The helpers logIn,
 * waitUntil, text, type, next, nextToast and the server field are not declared here, so they come
 * from ServedTest.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAdminActivityTest extends ServedTest {

    /**
     * Logs in before building the screen so its first request carries the session. The
     * bound_qq_text label becoming non-empty is the test's signal that the account data has
     * arrived; the tests read nothing before that.
     */
    private ActivityController<AccountAdminActivity> open() throws Exception {
        logIn("15000150002", "student123");
        final ActivityController<AccountAdminActivity> controller = Robolectric.buildActivity(AccountAdminActivity.class).setup();
        waitUntil(() -> text(controller.get(), R.id.bound_qq_text).length() > 0);
        return controller;
    }

    /** Sends the result of the screen the account screen started, and resumes it, as the system does. */
    private void back(ActivityController<AccountAdminActivity> controller, Activity child) {
        // The child's own launching intent is passed as the request intent, so Robolectric matches
        // the result to the startActivityForResult call that opened the child. The pause before
        // the result and the resume after it give the activity the same lifecycle order it would
        // get on a device.
        controller.pause();
        shadowOf(controller.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controller.resume();
    }

    @Test
    public void showsTheMaskedAccountAndBindsANewPhoneAndEmail() throws Exception {
        final ActivityController<AccountAdminActivity> controller = open();
        final AccountAdminActivity account = controller.get();
        assertEquals("150****0002", text(account, R.id.user_phone_text));
        assertEquals("xi******@example.com", text(account, R.id.user_email_text));
        assertEquals("未绑定", text(account, R.id.bound_qq_text));

        account.findViewById(R.id.user_phone_btn).performClick();
        // next builds the activity that the click started, so the test can type into the
        // bind-phone screen directly.
        final Activity phone = next(account);
        assertEquals("当前手机号：150****0002", text(phone, R.id.bound_current_text));
        type(phone, R.id.bound_phone_uet, "13812345678");
        // The code has to be requested first; only then does the server hold an SMS code for the
        // number, which server.smsCode reads back on the next lines.
        phone.findViewById(R.id.bound_code_btn).performClick();
        assertEquals("验证码短信已发送", nextToast());
        type(phone, R.id.bound_code_uet, server.smsCode("13812345678"));
        phone.findViewById(R.id.bound_phone_btn).performClick();
        // Binding is asynchronous, so the screen only finishes once the server has answered.
        waitUntil(() -> phone.isFinishing());
        back(controller, phone);
        // The label changes only after back() delivers the result. The new number is masked the
        // same way as the old one: the first three digits are kept, the middle four become stars
        // and the last four are kept.
        waitUntil(() -> text(account, R.id.user_phone_text).equals("138****5678"));
        assertEquals("138****5678", text(account, R.id.user_phone_text));

        account.findViewById(R.id.user_email_btn).performClick();
        final Activity email = next(account);
        type(email, R.id.bound_email_edit, "ming@example.org");
        email.findViewById(R.id.bound_email_btn).performClick();
        waitUntil(() -> email.isFinishing());
        // The child returns the new address in the "email" extra, which is what the account screen
        // receives through back().
        assertEquals("ming@example.org", shadowOf(email).getResultIntent().getStringExtra("email"));
        back(controller, email);
        // Two characters before the @ are kept and the other two are starred, giving two stars for
        // a four-character local part.
        waitUntil(() -> text(account, R.id.user_email_text).equals("mi**@example.org"));
        assertEquals("mi**@example.org", text(account, R.id.user_email_text));
    }

    @Test
    public void bindsAndUnbindsQQAndBindsWeChatWithTheBadgeCountingEachMessageOnce() throws Exception {
        final AccountAdminActivity account = open().get();
        account.findViewById(R.id.bound_qq_btn).performClick();
        assertEquals("绑定成功", nextToast());
        waitUntil(() -> text(account, R.id.bound_qq_text).equals("已绑定"));
        assertEquals("已绑定", text(account, R.id.bound_qq_text));

        account.findViewById(R.id.bound_qq_btn).performClick();
        // A second click on an already bound account opens a confirmation dialog, and its positive
        // button carries out the unbinding.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ui_positive).performClick();
        assertEquals("解绑成功", nextToast());
        waitUntil(() -> text(account, R.id.bound_qq_text).equals("未绑定"));
        assertEquals("未绑定", text(account, R.id.bound_qq_text));
        // startWork comes before deliverMessage so the message is delivered to a started push
        // client. Idling the main looper lets the screen handle the message before the badge is
        // read, and "1" after a single message shows it was counted once.
        PushManager.startWork(account, 0, "");
        PushManager.deliverMessage(account, "你的申请已通过");
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(account, R.id.message_count_texts));

        account.findViewById(R.id.bound_weixin_btn).performClick();
        // The weixin button starts another activity; running it with next is enough for the toast
        // and the label, and no back() call is needed.
        next(account);
        assertEquals("绑定成功", nextToast());
        assertEquals("已绑定", text(account, R.id.bound_weixin_text));
    }

    @Test
    public void phoneKeepsThreeAndFourDigitsAndEmailKeepsTwoCharactersBeforeTheAt() throws Exception {
        final ActivityController<AccountAdminActivity> controller = open();
        // Each case is an address and its expected mask; the kept prefix is two characters or one
        // fewer than the local part, whichever is smaller. Traced: one character keeps none (one
        // star), two keep one, three keep two, and six keep two followed by four stars.
        String[][] cases = {{"a@x.cn", "*@x.cn"}, {"ab@x.cn", "a*@x.cn"}, {"abc@x.cn", "ab*@x.cn"}, {"abcdef@x.cn", "ab****@x.cn"}};
        for (final String[] c : cases) {
            // A one-element array, because the anonymous callback can only capture effectively
            // final locals but still has to flip the flag.
            final boolean[] bound = {false};
            // Rebinds the email straight through the request API with no dialog, skipping the bind
            // screen, so only the masking is under test.
            new YLRequest(RuntimeEnvironment.getApplication()) {
                @Override
                public void onFinish(String result) {
                    bound[0] = true;
                }
            }.postNoDialog("/userApp/bindEmail", Collections.singletonMap("email", c[0]));
            waitUntil(() -> bound[0]);
            // The request alone does not change the label; the test relies on pause/resume to make
            // the screen fetch the account again.
            controller.pause().resume();
            waitUntil(() -> text(controller.get(), R.id.user_email_text).equals(c[1]));
            assertEquals(c[1], text(controller.get(), R.id.user_email_text));
        }
        // Rebinding the email four times leaves the masked phone unchanged.
        assertEquals("150****0002", text(controller.get(), R.id.user_phone_text));
    }
}
