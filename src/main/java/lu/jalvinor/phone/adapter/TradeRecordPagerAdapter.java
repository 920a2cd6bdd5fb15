package lu.jalvinor.phone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lu.jalvinor.phone.fragment.TradeRecordFragment;

/**
 * The two pages of the trade records: 0 the proxy (代收) account, 1 the cash (现金) account.
 */
public class TradeRecordPagerAdapter extends FragmentPagerAdapter {

    public TradeRecordPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TradeRecordFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
