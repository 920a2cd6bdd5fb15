/*
 * Shows a paged, pull-to-refresh list of tutor entries fetched from "/tutor/list" with status 4.
 * Tapping a row opens TeacherMessageActivity with type 4. Pull-down and onResume reset start to 1
 * and replace the list; pull-up moves start forward and appends the next page. getMyTeacher writes
 * into all_list, the same list the adapter was built on in initView, so notifyDataSetChanged is
 * all that is needed to show a change.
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

public class MyTeacheredFragment extends BaseFragment {

	public static MyTeacheredFragment newInstance() {
		MyTeacheredFragment fragment = new MyTeacheredFragment();
		return fragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_my_teachered;
	}

	private PullToRefreshListView pull_refresh_list;
	private MyTeacherAdapter myAdapter;
	private List<MyTeacherBean> all_list;
	
	/**
	 * start is the page number sent to the server and size the page length. start goes 1, 2, 3
	 * with each pull-up and returns to 1 on pull-down or resume.
	 */
	private int start=1;
	private int size=10;
	
	/**
	 * Keeps the empty view from being inflated and set more than once, however many empty answers
	 * arrive.
	 */
	private boolean isShowEmpty=false;

	@Override
	protected void findView() {
		pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_list.setRefreshing(true);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				start=1;
				getMyTeacher(0);
			}

			// 上拉
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// start is raised before the request, so a pull-up from page 1 asks for page 2,
				// and isDown 1 makes the answer append.
				start++;
				getMyTeacher(1);

			}
		});
	}

	@Override
	protected void initView() {
		setHideTitle(true);
	
		all_list=new ArrayList<MyTeacherBean>();
		myAdapter = new MyTeacherAdapter(context, all_list, 1);
		pull_refresh_list.setAdapter(myAdapter);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume refetches the first page with isDown 0, which replaces the list.
		start=1;
		getMyTeacher(0);
	}
	
	@Override
	protected void setListener() {
		pull_refresh_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// PullToRefreshListView counts its own header as position 0, so the row at
				// position 1 is all_list index 0, hence the position-1.
				Intent intent=new Intent(context, TeacherMessageActivity.class);
				//家教表id
				intent.putExtra("tutorId", all_list.get(position-1).getId());
				//师生报名表id
				intent.putExtra("applyId", all_list.get(position-1).getApplyId());
				intent.putExtra("type", 4);
				startActivity(intent);
				
			}
		});
	}

	/**
	 * isDown 1 appends the returned page to all_list; any other value clears the list first. Every
	 * answer, a JSON parse failure included, ends the refresh indicator.
	 */
	public void getMyTeacher(final int isDown) {
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("status", "4");
		map.put("start", start + "");// 页数
		map.put("size", size + "");// 条数

		new YLRequest(context) {
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						// The page arrives as the resultList field nested under result, and Gson
						// turns it into a list of beans.
						String resultStr = jsonObject.getJSONObject("result").getString("resultList");
						List<MyTeacherBean> list = new Gson().fromJson(
								resultStr, new TypeToken<List<MyTeacherBean>>() {
										}.getType());
						// Pull-down and resume pass 0, so page 1 replaces what was shown instead
						// of being added after it.
						if (isDown != 1) {
							all_list.clear();
						}
						all_list.addAll(list);
					
						myAdapter.notifyDataSetChanged();
						pull_refresh_list.onRefreshComplete();
					
					} else if (code == 0) {
						pull_refresh_list.onRefreshComplete();
						UIToast.showCentral(context, "请重新登录");

					} else if (code == 2) {
						myAdapter.notifyDataSetChanged();
						pull_refresh_list.onRefreshComplete();
						UIToast.showCentral(context, "参数错误");
					} else {
						// Any code other than 0, 1 or 2 leaves all_list as it was and only
						// installs the empty view. That view appears whenever the adapter has no
						// rows.
						if (!isShowEmpty) {
							pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
							isShowEmpty=true;
						}
						myAdapter.notifyDataSetChanged();
						pull_refresh_list.onRefreshComplete();
					
					}

				} catch (JSONException e) {
					e.printStackTrace();
					pull_refresh_list.onRefreshComplete();
				}
			}
		}.postNoDialog("/tutor/list", map);

	}
}
