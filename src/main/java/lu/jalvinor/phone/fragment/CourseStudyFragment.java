/*
 * Lists the user's study records page by page in a pull-to-refresh list, ten per page, sent as
 * start and size. initView and pull-down load page 1 and replace the list, while pull-up moves
 * start on by one and appends. The reply handler moves start back when a next page is empty or
 * fails, so the same page is asked for again. Requests start from initView and from pulls. Tapping
 * a record opens ClassDetailsActivity with a CourseBean that carries its id, name, cover and join
 * flag.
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

public class CourseStudyFragment extends BaseFragment {
	private PullToRefreshListView listview;
	private List<CourseStudyBean> all_list;
	private MyCourseAdapter myAdapter;
	private LinearLayout search_none;
	/**
	 * start counts pages from 1 and moves by one per pull-up, even though it is sent under the
	 * name "start". size is the page length.
	 */
	private int start = 1,size = 10;

	public static CourseStudyFragment newInstance() {
		CourseStudyFragment fragment = new CourseStudyFragment();
		return fragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_course_study;
	}

	@Override
	protected void findView() {
		search_none = (LinearLayout) rootView.findViewById(R.id.search_none);
		
		listview = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		// Shows the refresh header from the start. The page-1 request made in initView ends it
		// through onRefreshComplete.
		listview.setRefreshing(true);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				start = 1;
				getStudyMessage(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// start is advanced before the request; onFinish takes it back when the page brings
				// nothing.
				start += 1;
				getStudyMessage(false);
			}
		});
	}

	@Override
	protected void initView() {
		setHideTitle(true);
		
		all_list = new ArrayList<>();
		// The third argument is 0 here and 1 in the collection list, which is what tells
		// MyCourseAdapter which list it serves.
		myAdapter = new MyCourseAdapter(context, all_list, 0, listview);
		listview.setAdapter(myAdapter);
		
		getStudyMessage(true);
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
				// The join flag is copied from each record and turned into a string.
				bean.setIsJoin(""+all_list.get(position-1).getIsJoin());
				intent.putExtra("course", bean);
				Map<String, String> map = new HashMap<String, String>();
				map.put("course_name", all_list.get(position-1).getCrs_name());
				// Records an analytics event carrying the tapped course's name.
				MobclickAgent.onEvent(context, "course_click_name_test", map);
				startActivity(intent);
			}
		});
		
	}
	
	private void getStudyMessage(final boolean isDown){
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", ""+start);
		params.put("size", ""+size);
		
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
						String strList = jobject.getString("resultList");
						List<CourseStudyBean> list = new Gson().fromJson(strList, new TypeToken<List<CourseStudyBean>>() {}.getType());
						if (isDown)
							all_list.clear();
						all_list.addAll(list);
						// For example, a pull-up on page 1 asks for page 2. If page 2 is empty,
						// start goes back to 1 and the next pull-up asks for page 2 again.
						if (!isDown && list.isEmpty()) start -= 1;
						if (all_list.size() == 0) {
							((TextView) search_none.findViewById(R.id.none_tag)).setText("额哦，你还没有学习记录哦");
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
							((TextView) search_none.findViewById(R.id.none_tag)).setText("额哦，你还没有学习记录哦");
							search_none.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					// A parse error shows the empty message only when nothing is listed.
					e.printStackTrace();
					if (!isDown) start -= 1;
					if (all_list.size() == 0) {
						((TextView) search_none.findViewById(R.id.none_tag)).setText("额哦，你还没有学习记录哦");
						search_none.setVisibility(View.VISIBLE);
					}
				}
			}
		}).postNoDialog("/course/learnRecord", params);
	}

}
