/*
 * Shows the applications students have sent the user as a paged pull-to-refresh list. Refreshing
 * by pulling down or by onResume sets start to 1 and replaces the rows, while pulling up raises
 * start and appends. getApplies posts start, size and type to /tutorTeacher/studentApplies and
 * refills all_list, which the adapter was given. Tapping a row opens StudentMessageActivity with
 * that application's id.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import lu.jalvinor.phone.activity.StudentMessageActivity;
import lu.jalvinor.phone.adapter.MyStudentAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.MyStudentsBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到的申请：待处理。StudentApplyAllFragment shows all of them.
 */
public class StudentApplyIngFragment extends BaseFragment {
    private PullToRefreshListView pull_refresh_list;
    private MyStudentAdapter myStudentAdapter;
    private List<MyStudentsBean> all_list;
    /**
     * One-based page number, reset to 1 on refresh and raised by one before each pull-up; size is
     * the page length sent.
     */
    private int start = 1;
    private int size = 10;
    /**
     * Keeps the empty view from being inflated and set again after the first failed reply.
     */
    private boolean isShowEmpty = false;
    /** "0" the applications waiting for an answer, "1" all of them. */
    protected String type = "0";

    public static StudentApplyIngFragment newInstance() {
        return new StudentApplyIngFragment();
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_my_student;
    }

    @Override
    protected void findView() {
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH allows pull-down to reload and pull-up to fetch more.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getApplies(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start++;
                // start is already raised when the request is built, e.g. after page 1 it asks for
                // page 2.
                getApplies(1);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);
        // Created here and later only cleared and added to, never replaced.
        all_list = new ArrayList<>();
        myStudentAdapter = new MyStudentAdapter(context, all_list);
        pull_refresh_list.setAdapter(myStudentAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        pull_refresh_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, StudentMessageActivity.class);
                // The pull-to-refresh list puts a header row at position 0, so position - 1 is the
                // index in all_list.
                intent.putExtra("apply_id", all_list.get(position - 1).getApply_id());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment always fetches page 1 again, dropping later pages.
        start = 1;
        getApplies(0);
    }

    /** isDown 1 appends the next page, 0 replaces the list with the first. */
    private void getApplies(final int isDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", start + "");
        map.put("size", size + "");
        map.put("type", type);
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // The rows arrive as the JSON text of resultList and are parsed by Gson.
                        String resultStr = jsonObject.getJSONObject("result").getString("resultList");
                        List<MyStudentsBean> re = new Gson().fromJson(resultStr, new TypeToken<List<MyStudentsBean>>() {
                        }.getType());
                        // Only a refresh clears before adding, so page 1 replaces the rows and
                        // later pages are appended.
                        if (isDown != 1) {
                            all_list.clear();
                        }
                        all_list.addAll(re);
                    } else {
                        // On a failed code a refresh leaves the list empty, while a pull-up keeps
                        // what is shown.
                        if (isDown != 1) {
                            all_list.clear();
                        }
                        if (!isShowEmpty) {
                            // The empty view is displayed only while the list has no rows.
                            pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
                            isShowEmpty = true;
                        }
                    }
                    // Called whether the reply succeeded or failed, after the list has changed.
                    myStudentAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even after a JSONException, so the pull indicator always stops.
                pull_refresh_list.onRefreshComplete();
            }
        }.postNoDialog("/tutorTeacher/studentApplies", map);
    }
}
