/*
 * Lists one course's comments, paged from the server into a pull-to-refresh list. newInstance
 * stores the course in the arguments, and findView reads it back and wires the two gestures:
 * pull-down reloads page 1 and replaces the list, while pull-up asks for the next page and appends
 * it. onResume also reloads page 1. getCourseComment posts crsId, start and size, then parses
 * resultList into GetCommentBean items that either replace or extend all_list, which the adapter
 * shows. start is a 1-based page counter shared by all three entry points: a pull-up raises it
 * first, and the response handler lowers it again when that page brings nothing or fails.
 */
package lu.jalvinor.phone.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CourseCommentAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.GetCommentBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInformFragment extends BaseFragment {

    private PullToRefreshListView listView;
    private List<GetCommentBean> all_list;
    private CourseCommentAdapter myAdapter;
    private CourseBean course;
    /**
     * start is the 1-based page number sent to the server and size the page length; after two
     * successful pull-ups start is 3, which asks for the third page of 10.
     */
    private int start = 1;
    private int size = 10;

    public static ClassInformFragment newInstance(CourseBean course) {
        ClassInformFragment fragment = new ClassInformFragment();
        // The course goes in the arguments, so a fragment the system recreates still has it.
        Bundle args = new Bundle();
        args.putSerializable("course", course);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public String setTitle() {
        return null;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_course_info;
    }

    @Override
    public void findView() {
        // Relies on newInstance having set the arguments; a fragment made with the bare
        // constructor has none, and getArguments() then returns null.
        course = (CourseBean) getArguments().getSerializable("course");
        listView = (PullToRefreshListView) rootView.findViewById(R.id.course_notice_list);
        // BOTH turns on pull-down and pull-up, which arrive in the two callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Shows the refreshing state before the first load; each response path below calls
        // onRefreshComplete to end it.
        listView.setRefreshing(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-down always restarts from page 1, and the true flag makes a non-empty
                // response replace the list.
                start = 1;

                getCourseComment(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // start is advanced before the request; onFinish takes it back when the page
                // brings nothing.
                start += 1;
                getCourseComment(false);
            }
        });
    }

    @Override
    public void initView() {
        setHideTitle(true);

        all_list = new ArrayList<GetCommentBean>();
        myAdapter = new CourseCommentAdapter(context, all_list);
        // The list shows this view while the adapter has no rows.
        listView.setEmptyView(View.inflate(context, R.layout.course_com_empty_layout, null));
        listView.setAdapter(myAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        // Every resume reloads the first page, so the loaded list is replaced rather than
        // extended.
        start = 1;
        getCourseComment(true);
    }

    public void getCourseComment(final boolean isDown) {
        Map<String, String> map = new HashMap<>();
        // Parameters are sent as strings; crsId carries the course's code.
        map.put("crsId", "" + course.getCrs_code());
        map.put("start", "" + start);
        map.put("size", "" + size);

        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // An error code counts as a failure only while nothing is loaded yet. Once the
                    // list has items, a non-1 code still goes on to read result.resultList, and a
                    // missing field there ends in the JSONException branch.
                    if (all_list.size()==0&&code!=1) {
                        listView.onRefreshComplete();
                        // A failed pull-up gives back its page number, for example 3 back to 2, so
                        // the next pull-up asks for the same page again.
                        if (!isDown) start -= 1;
                    } else {
                        listView.onRefreshComplete();
                        listView.setVisibility(View.VISIBLE);

                        JSONArray resultArr = jsonObject.getJSONObject("result").getJSONArray("resultList");
                        // An empty page leaves the list as it is; on a pull-up it also rolls start
                        // back, and on a pull-down the old rows stay.
                        if (resultArr.length() != 0) {

                            List<GetCommentBean> list = new ArrayList<>();
                            for (int i = 0; i < resultArr.length(); i++) {
                                JSONObject itemObj = resultArr.getJSONObject(i);
                                GetCommentBean bean = new GetCommentBean();
                                bean.setName(itemObj.getString("usr_nick"));
                                bean.setAvatar(itemObj.getString("usr_avatar"));
                                bean.setContent(itemObj.getString("comment_content"));
                                bean.setCommentTime(itemObj.getString("comment_time"));
                                list.add(bean);
                            }

                            // Clearing happens only after a non-empty page has been parsed, so a
                            // reload that brings nothing keeps the previous rows.
                            if (isDown) {
                                all_list.clear();
                            }

                            all_list.addAll(list);

                            myAdapter.notifyDataSetChanged();
                        } else if (!isDown) {
                            start -= 1;
                        }
                    }
                } catch (JSONException e) {
                    // A parse error ends the refresh spinner and rolls back a pull-up, the same
                    // way a failed code does.
                    e.printStackTrace();
                    listView.onRefreshComplete();
                    if (!isDown) start -= 1;
                }

            }
        }.postNoDialog("/course/appCrsCommentList", map);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume under the same name.
        MobclickAgent.onPageEnd("MainScreen");
    }
}
