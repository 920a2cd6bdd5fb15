/*
 * Lists the students returned by "/tutorTeacher/myStudents" with type "1", ten per page, in a
 * pull-to-refresh list. Pull-down and onResume set start to 1 and call getMyStudent(0), which
 * replaces all_list once an answer parses. Pull-up raises start and calls getMyStudent(1), which
 * appends to it. The list and adapter come from initView, and the request callback and the row
 * click handler both use them. Tapping a row opens StudentMessageActivity with that row's apply_id
 * and a type extra of 1.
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
 * 描述：我教过的页面
 */
public class MyStudentedFragment extends BaseFragment {
    private PullToRefreshListView pull_refresh_list;
    private MyStudentAdapter myStudentAdapter;
    private List<MyStudentsBean> all_list;
    private int start = 1;
    private int size = 10;
    /**
     * Guards the empty view so that it is inflated and attached only on the first answer whose
     * code is not 1.
     */
    private boolean isShowEmpty = false;

    public static MyStudentedFragment newInstance() {
        MyStudentedFragment f = new MyStudentedFragment();
        return f;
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
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setRefreshing(true);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getMyStudent(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // start is raised before the request is sent, and the callback never lowers it,
                // whatever the answer.
                start++;
                getMyStudent(1);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);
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
                // The inner ListView numbers rows one ahead of all_list, so the first student
                // arrives as position 1 and maps to index 0.
                intent.putExtra("apply_id", all_list.get(position - 1).getApply_id());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every return to the page. The old rows stay until an answer
        // parses.
        start = 1;
        getMyStudent(0);
    }

    /**
     * 描述：获取我的学生
     */
    private void getMyStudent(final int isDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", start + "");
        map.put("size", size + "");
        map.put("type", "1");

        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        String resultStr = jsonObject.getJSONObject("result").getString("resultList");
                        List<MyStudentsBean> re = new Gson().fromJson(resultStr, new TypeToken<List<MyStudentsBean>>() {
                        }.getType());

                        // The list is cleared only after a code 1 answer has parsed, so a failed
                        // reload keeps the earlier rows.
                        if (isDown != 1) {
                            all_list.clear();
                        }
                        all_list.addAll(re);
                        pull_refresh_list.onRefreshComplete();
                        myStudentAdapter.notifyDataSetChanged();
                    } else {
                        // The ListView shows its empty view only when the adapter has no rows, so
                        // attaching it here leaves any listed rows visible.
                        if (!isShowEmpty) {
                            pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
                            isShowEmpty = true;
                        }
                        pull_refresh_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure only stops the animation and leaves all_list and start
                    // untouched.
                    pull_refresh_list.onRefreshComplete();
                }

            }
        }.postNoDialog("/tutorTeacher/myStudents", map);
    }
}
