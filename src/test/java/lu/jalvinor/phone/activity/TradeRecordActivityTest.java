/*
 * Checks the tutor's TradeRecordActivity, against a server that TutorSupport starts and logs the
 * tutor into for each test. Tapping the cash button moves the ViewPager to page 1 and swaps the
 * two buttons' colours. records reads the rows of one page's fragment through the tag that
 * FragmentPagerAdapter gives its pages. It inflates each row and joins the amount and balance
 * texts.
 */
package lu.jalvinor.phone.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import server.Server;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TradeRecordActivityTest {

    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
        TutorSupport.login(TutorSupport.TUTOR);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The money and balance lines of the page's records. */
    private static String records(TradeRecordActivity trade, int page) {
        // The tag has the form android:switcher:<pager id>:<page>; a page that was never created
        // is not found, and the next line then fails.
        Fragment f = trade.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The header view is removed by unwrapping HeaderViewListAdapter, so only data rows are
        // counted and inflated.
        ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        String s = "";
        for (int i = 0; i < rows.getCount(); i++) {
            android.view.View row = rows.getView(i, null, list);
            s += ((TextView) row.findViewById(R.id.trade_money)).getText() + " "
                    + ((TextView) row.findViewById(R.id.cash_text)).getText() + "; ";
        }
        return s;
    }

    @Test
    public void theProxyAndTheCashAccount() {
        TradeRecordActivity trade = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        TutorSupport.settle();
        assertEquals("交易记录", ((TextView) trade.findViewById(android.R.id.title)).getText().toString());
        // The proxy account page is first and has no records, so the joined text is empty.
        assertEquals("", records(trade, 0));
        trade.findViewById(R.id.cash_account_btn).performClick();
        TutorSupport.settle();
        assertEquals(1, ((ViewPager) trade.findViewById(R.id.viewpager)).getCurrentItem());
        // The colours swap on the tap: the cash button takes the first colour and the proxy button
        // the accent.
        assertEquals(0xffffffff, ((Button) trade.findViewById(R.id.cash_account_btn)).getCurrentTextColor());
        assertEquals(0xffce3a46, ((Button) trade.findViewById(R.id.proxy_account_btn)).getCurrentTextColor());
        // Newest first. The +900.00 record left a balance of 900.00, and the later -500.00 record
        // left 900 − 500 = 400.00, so it is listed on top.
        assertEquals("-500.00元 现金账户余额:400.00; +900.00元 现金账户余额:900.00; ", records(trade, 1));
    }
}
