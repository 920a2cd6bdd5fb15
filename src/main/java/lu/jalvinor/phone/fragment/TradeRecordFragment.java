/*
 * Shows one kind of trade record as a paged pull-to-refresh list, chosen by the type passed to
 * newInstance. Pulling down and every onResume request page 1 and replace the rows, and pulling up
 * raises start and appends the next page. getRecords posts type, start and size to
 * /personal/tradeRecords and refills all_list, which the adapter was built with together with the
 * same type. Rows have no click action.
 */
package lu.jalvinor.phone.fragment;

import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.TradeRecordAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.TradeMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the trade records: the records of the proxy account (type 0) or the cash account
 * (type 1), newest first.
 */
public class TradeRecordFragment extends BaseFragment {
    private PullToRefreshListView pull_refresh_list;
    private TradeRecordAdapter adapter;
    /**
     * Created with the field, so the list exists before initView hands it to the adapter.
     */
    private List<TradeMessageBean> all_list = new ArrayList<TradeMessageBean>();
    /**
     * Set by newInstance on the new fragment; the plain constructor leaves it 0.
     */
    private int type;
    /**
     * One-based page number, reset to 1 on refresh and raised before each pull-up; size is the
     * rows per page.
     */
    private int start = 1;
    private int size = 10;
    /**
     * Ensures the empty view is inflated only on the first failed reply.
     */
    private boolean isShowEmpty = false;

    public static TradeRecordFragment newInstance(int type) {
        TradeRecordFragment fragment = new TradeRecordFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_trade_record;
    }

    @Override
    protected void findView() {
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH lets the list be pulled down to reload and up to load more.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getRecords(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start++;
                // start was raised just before this, so the request asks for the next page, e.g. 3
                // after 2.
                getRecords(1);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);
        // The adapter gets the same type that is sent to the server.
        adapter = new TradeRecordAdapter(context, all_list, type);
        pull_refresh_list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1, replacing any pages loaded before.
        start = 1;
        getRecords(0);
    }

    /** isDown 1 appends the next page, 0 replaces the list with the first. */
    private void getRecords(final int isDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type + "");
        map.put("start", start + "");
        map.put("size", size + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // resultList is a JSON string that Gson turns into the beans.
                        String resultStr = jsonObject.getJSONObject("result").getString("resultList");
                        List<TradeMessageBean> list = new Gson().fromJson(resultStr, new TypeToken<List<TradeMessageBean>>() {
                        }.getType());
                        // A refresh clears first so page 1 replaces the old rows; a pull-up
                        // appends.
                        if (isDown != 1) {
                            all_list.clear();
                        }
                        all_list.addAll(list);
                    } else {
                        // A code other than 1 empties the list on refresh but keeps the shown rows
                        // on pull-up.
                        if (isDown != 1) {
                            all_list.clear();
                        }
                        if (!isShowEmpty) {
                            // Only visible while the list is empty.
                            pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
                            isShowEmpty = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops the pull indicator even when parsing throws.
                pull_refresh_list.onRefreshComplete();
            }
        }.postNoDialog("/personal/tradeRecords", map);
    }
}
