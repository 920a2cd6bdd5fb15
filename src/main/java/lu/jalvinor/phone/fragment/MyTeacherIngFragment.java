/*
 * Lists the teachers returned by "/tutor/list" with status "3", ten per page, in a pull-to-refresh
 * list. Pull-down and onResume set start to 1 and call getMyTeacher(0), which replaces all_list
 * with a parsed answer. Pull-up raises start and calls getMyTeacher(1), which appends to the list.
 * The callback picks its action from the answer's code: 1 lists the rows, 0 and 2 show a central
 * toast, and any other value attaches the empty view. Tapping a row opens TeacherMessageActivity
 * with that teacher's id.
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
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.adapter.MyTeacherAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.MyTeacherBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：正在服务老师页面
 */
public class MyTeacherIngFragment extends BaseFragment {
    private PullToRefreshListView pull_refresh_list;
    private MyTeacherAdapter myAdapter;
    private List<MyTeacherBean> all_list;
    private int start = 1;
    private int size = 10;
    /**
     * Stops the empty view from being inflated and attached more than once.
     */
    private boolean isShowEmpty = false;

    public static MyTeacherIngFragment newInstance() {
        MyTeacherIngFragment f = new MyTeacherIngFragment();
        return f;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_my_teacher_ing;
    }

    @Override
    protected void findView() {
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setRefreshing(true);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getMyTeacher(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // start goes up before the request, and no branch of the callback lowers it.
                start++;
                getMyTeacher(1);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);
        all_list = new ArrayList<>();
        myAdapter = new MyTeacherAdapter(context, all_list, 0);
        pull_refresh_list.setAdapter(myAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every return to the page. The old rows stay until an answer
        // parses.
        start = 1;
        getMyTeacher(0);
    }

    @Override
    protected void setListener() {
        pull_refresh_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TeacherMessageActivity.class);
                // The inner ListView numbers rows one ahead of all_list, so the first teacher is
                // at position 1 and maps to index 0; the row's id is sent as "tutorId".
                intent.putExtra("tutorId", all_list.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 描述：获取我的老师---服务中老师
     */
    public void getMyTeacher(final int isDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", "3");
        map.put("start", start + "");
        map.put("size", size + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        String resultStr = jsonObject.getJSONObject("result").getString("resultList");
                        List<MyTeacherBean> re = new Gson().fromJson(resultStr, new TypeToken<List<MyTeacherBean>>() {
                        }.getType());
                        // Clearing waits for a code 1 answer, so other codes and parse failures
                        // keep the earlier rows.
                        if (isDown != 1) {
                            all_list.clear();
                        }
                        all_list.addAll(re);
                        myAdapter.notifyDataSetChanged();
                        pull_refresh_list.onRefreshComplete();
                    } else if (code == 0) {
                        pull_refresh_list.onRefreshComplete();
                        UIToast.showCentral(context, "请重新登录");
                    } else if (code == 2) {
                        pull_refresh_list.onRefreshComplete();
                        UIToast.showCentral(context, "参数错误");
                    } else {
                        if (!isShowEmpty) {
                            pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
                            isShowEmpty = true;
                        }
                        myAdapter.notifyDataSetChanged();
                        pull_refresh_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure only stops the refresh animation.
                    pull_refresh_list.onRefreshComplete();
                }
            }
        }.postNoDialog("/tutor/list", map);
    }
}
