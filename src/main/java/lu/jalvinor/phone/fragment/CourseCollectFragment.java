/*
 * Lists the user's collected courses page by page in a pull-to-refresh list, ten per page. Pulling
 * down and resuming reset to page 1 and replace the list, while pulling up advances the page
 * number and appends. The page number start is shared state. It moves before each request, and the
 * reply handler moves it back when a next page is empty or fails, so the next pull asks for that
 * page again. Tapping a course builds a CourseBean and opens ClassDetailsActivity.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.adapter.MyCourseAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.CourseStudyBean;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseCollectFragment extends BaseFragment {
	private PullToRefreshListView listview;
	private List<CourseStudyBean> all_list;
	private MyCourseAdapter myAdapter;
	private LinearLayout search_none;
	/**
	 * start is the page number counted from 1 and sent as "currentpage". size is the page length,
	 * sent as "maxresult".
	 */
	private int start = 1,size = 10;

	public static CourseCollectFragment newInstance() {
		CourseCollectFragment fragment = new CourseCollectFragment();
		return fragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_course_collect;
	}

	@Override
	protected void findView() {
		search_none = (LinearLayout) rootView.findViewById(R.id.search_none);
		
		listview = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				start = 1;
				getCollectMsg(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// start is advanced before the request; onFinish takes it back when the page brings
				// nothing.
				start += 1;
				getCollectMsg(false);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the refreshing header while the page-1 request runs, and onFinish ends it.
		listview.setRefreshing(true);
		// setRefreshing does not call the refresh listener, so page 1 is asked for here.
		start = 1;
		getCollectMsg(true);
	}

	@Override
	protected void initView() {
		setHideTitle(true);
		
		all_list = new ArrayList<>();
		myAdapter = new MyCourseAdapter(context, all_list, 1, listview);
		listview.setAdapter(myAdapter);
		
		// onResume also asks for page 1. Every page-1 reply clears the list before adding, so when
		// both replies arrive the later one decides the content instead of doubling it.
		getCollectMsg(true);
	}

	@Override
	protected void initData() {
		
		
	}

	@Override
	protected void setListener() {
		listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ClassDetailsActivity.class);
				CourseBean bean = new CourseBean();
				// Positions here run one ahead of all_list, so position 1 maps to index 0.
				bean.setCrs_code(all_list.get(position-1).getCrs_id());
				bean.setCrs_name(all_list.get(position-1).getCrs_name());
				bean.setCover_img_url(all_list.get(position-1).getCover_img_url());
				// Collected courses are marked as joined on every tap, while the study list copies
				// each record's own flag.
				bean.setIsJoin("1");
				intent.putExtra("course", bean);
				Map<String, String> map = new HashMap<String, String>();
				map.put("course_name", all_list.get(position-1).getCrs_name());
				// Records an analytics event carrying the tapped course's name.
				MobclickAgent.onEvent(context, "course_click_name_test", map);
				startActivity(intent);
			}
		});
		
	}

	private void getCollectMsg(final boolean isDown){
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentpage", ""+start);
		params.put("maxresult", ""+size);
		
		(new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				// Called first so that the refresh indicator stops on every reply, including one
				// that fails to parse.
				listview.onRefreshComplete();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						JSONObject jobject = jsonObject.getJSONObject("result");
						String strList = jobject.getString("records");
						List<CourseStudyBean> list = new Gson().fromJson(strList, new TypeToken<List<CourseStudyBean>>() {}.getType());
						if (isDown)
							all_list.clear();
						all_list.addAll(list);
						// For example, a pull-up on page 3 asks for page 4. If page 4 is empty,
						// start goes back to 3 and the next pull-up asks for page 4 again.
						if (!isDown && list.isEmpty()) start -= 1;
						if (all_list.size() == 0) {
							((TextView) search_none.findViewById(R.id.none_tag)).setText("额哦，你还没有收藏过课程哦");
							search_none.setVisibility(View.VISIBLE);
						}else {
							search_none.setVisibility(View.GONE);
						}
						myAdapter.notifyDataSetChanged();
					}else {//显示搜索结果为空
						// A non-1 code undoes a pull-up's advance but keeps whatever is already
						// listed. The empty message is shown only if the list is empty.
						if (!isDown) start -= 1;
						myAdapter.notifyDataSetChanged();
						if (all_list.size() == 0) {
							((TextView) search_none.findViewById(R.id.none_tag)).setText("额哦，你还没有收藏过课程哦");
							search_none.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					// A parse error shows the empty message only when nothing is listed.
					e.printStackTrace();
					if (!isDown) start -= 1;
					if (all_list.size() == 0) {
						((TextView) search_none.findViewById(R.id.none_tag)).setText("额哦，你还没有收藏过课程哦");
						search_none.setVisibility(View.VISIBLE);
					}
				}
			}
		}).postNoDialog("/course/myCollection", params);
	}

}
