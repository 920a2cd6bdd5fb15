/*
 * Robolectric tests for PayMoneyActivity and WXPayEntryActivity, run with a student logged in
 * against TutorSupport's server and WXPayStub deciding whether a payment succeeds. open() launches
 * payment for applyId 1; pay() taps a button, takes the started WXPayEntryActivity intent and
 * builds that activity from it, so each step of the flow is a real activity. The unpaid test
 * follows the failure screen through pay-again and cancel back to an unpaid order; the paid test
 * switches to the tutor and reads the newest trade records through top(). tearDown resets the stub
 * so a paid state does not carry into the next test.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.WXPayStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import lu.jalvinor.phone.adapter.TradeRecordPagerAdapter;
import lu.jalvinor.phone.wxapi.WXPayEntryActivity;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayMoneyActivityTest {

    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
        TutorSupport.login(TutorSupport.STUDENT);
    }

    @After
    public void tearDown() {
        WXPayStub.setPaid(false);
        server.stop();
    }

    /**
     * Returns the controller rather than the activity so a test can drive pause and resume later.
     */
    private ActivityController<PayMoneyActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMoneyActivity.class).putExtra("applyId", 1);
        ActivityController<PayMoneyActivity> controller = Robolectric.buildActivity(PayMoneyActivity.class, intent).setup();
        TutorSupport.settle();
        return controller;
    }

    /** Taps the pay button and opens the WeChat answer it gets. */
    private WXPayEntryActivity pay(android.app.Activity from, int button) {
        from.findViewById(button).performClick();
        TutorSupport.settle();
        // Fails here unless the tap started WXPayEntryActivity, before that activity is built from
        // the same intent.
        Intent answer = shadowOf(from).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidShowsTheFailureWithPayAgainAndCancel() {
        PayMoneyActivity payMoney = open().get();
        assertEquals("¥1200.00", text(payMoney, R.id.pay_money_text));
        assertEquals("未支付", text(payMoney, R.id.pay_state_text));
        WXPayEntryActivity result = pay(payMoney, R.id.pay_btn);
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_error_layout).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.pay_success_layout).getVisibility());
        // The amount is saved in cents in the money preferences: 1200.00 shown becomes 120000,
        // stored alongside applyId 1.
        assertEquals(120000, payMoney.getSharedPreferences("money", 0).getInt("money", 0));
        assertEquals(1, payMoney.getSharedPreferences("money", 0).getInt("applyId", 0));

        WXPayEntryActivity again = pay(result, R.id.pay_again_btn);
        assertEquals(View.VISIBLE, again.findViewById(R.id.pay_error_layout).getVisibility());
        // Cancel starts PayMoneyActivity again with applyId 1 and finishes the result screen;
        // reopening then still shows the order unpaid.
        again.findViewById(R.id.pay_cancel_btn).performClick();
        Intent back = shadowOf(again).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("applyId", 0));
        assertTrue(again.isFinishing());
        assertEquals("未支付", text(open().get(), R.id.pay_state_text));
    }

    @Test
    public void paidTheServerRecordsItAndTheTutorsAccountsShowIt() {
        WXPayStub.setPaid(true);
        ActivityController<PayMoneyActivity> controller = open();
        WXPayEntryActivity result = pay(controller.get(), R.id.pay_btn);
        assertTrue(result.isFinishing());
        // The success toast and paid state are checked only after a pause and resume of the
        // original screen and a settle.
        controller.pause().resume();
        TutorSupport.settle();
        assertEquals("支付成功", TutorSupport.toast());
        assertEquals("已支付", text(controller.get(), R.id.pay_state_text));

        TutorSupport.login(TutorSupport.TUTOR);
        // Page 0 gains 1200.00 from the payment; after finishApply it loses 1200.00 down to 0.00,
        // while page 1 gains 1200.00 to reach 1600.00, so that account held 400.00 before.
        assertEquals("+1200.00元 代收账户余额:1200.00", top(0));
        Map<String, String> finish = new HashMap<String, String>();
        finish.put("applyId", "1");
        finish.put("level", "6");
        finish.put("content", "完成了项目");
        TutorSupport.post("/tutorTeacher/finishApply", finish);
        assertEquals("-1200.00元 代收账户余额:0.00", top(0));
        assertEquals("+1200.00元 现金账户余额:1600.00", top(1));
    }

    /** The newest record on the page of TradeRecordActivity's pager: amount and balance. */
    private static String top(int page) {
        // A bare FragmentActivity hosts the fragment the pager adapter gives for this page, added
        // with commitNow so its view exists before settle and the row lookup.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new TradeRecordPagerAdapter(host.getSupportFragmentManager()).getItem(page);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TutorSupport.settle();
        ListAdapter rows = TutorSupport.rows(host, R.id.pull_refresh_list);
        // Row 0 is the newest record; its amount and balance texts are joined with one space.
        View row = rows.getView(0, null, new ListView(host));
        return text(row, R.id.trade_money) + " " + text(row, R.id.cash_text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
