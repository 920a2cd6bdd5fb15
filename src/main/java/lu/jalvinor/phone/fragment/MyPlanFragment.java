/*
 * Shows the plans the current user has joined, in a pull-to-refresh grid that is fetched page by
 * page from "/appScheme/getMySchemeListPageView". findView must run before initView, because
 * initView hands the adapter to the grid that findView looks up. onResume, pull-down and pull-up
 * all go through getMyPlan, and they share the start page counter and all_list with its callback.
 * Pull-down and resume set start to 1 and replace the rows, while pull-up raises start and
 * appends. Each answer stops the refresh animation and then shows or hides the empty view
 * depending on whether anything is listed.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.LearnPlanActivity;
import lu.jalvinor.phone.adapter.AllPlanAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.PlanListBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我参加的页面
 */
public class MyPlanFragment extends BaseFragment {
	private PullToRefreshGridView gridView;
	/**
	 * Filled in place by getMyPlan's callback and then announced to AllPlanAdapter with
	 * notifyDataSetChanged; the click handler reads it by grid position.
	 */
	private List<PlanListBean> all_list;
	private AllPlanAdapter myAdapter;
	/**
	 * Empty-state layout; its none_tag text is set each time it is shown.
	 */
	private LinearLayout search_none;
	/**
	 * Sent as "start"; 1 on first load, on each resume and after pull-down, raised by one on each
	 * pull-up.
	 */
	private int start = 1;
	/**
	 * Page size, sent as "maxresult".
	 */
	private int size = 10;

	public static MyPlanFragment newInstance() {
		MyPlanFragment f = new MyPlanFragment();
		return f;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_my_plan;
	}

	@Override
	protected void findView() {
		search_none = (LinearLayout) rootView.findViewById(R.id.search_none);
		gridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_grid_view);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which asks for the next
		// page.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setRefreshing(true);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				start = 1;
				getMyPlan(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// onFinish takes the page back when it brings nothing.
				start++;
				getMyPlan(false);
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only hides the empty view. all_list must already exist from initView. The reload below
		// asks for the first page and clears the list once it answers.
		if (all_list.size() != 0) {
			search_none.setVisibility(View.GONE);
		}
		start = 1;
		getMyPlan(true);
	}

	@Override
	protected void initView() {
		setHideTitle(true);
		all_list = new ArrayList<>();
		myAdapter = new AllPlanAdapter(context, all_list);
		gridView.setAdapter(myAdapter);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, LearnPlanActivity.class);
				// The grid position indexes all_list directly, with no offset.
				intent.putExtra("pid", all_list.get(position).getId());
				startActivity(intent);
			}
		});

	}

	/**
	 * isdown true replaces the listed rows with the answer, and false appends to them. Example:
	 * after two pull-ups start is 3, so this posts currentpage=3 and maxresult=10.
	 */
	private void getMyPlan(final boolean isdown) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentpage", start + "");
		map.put("maxresult", size + "");

		/**
		 * 获取方案列表
		 */
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				// Called first so the refresh animation stops for every answer, including one that
				// fails to parse.
				gridView.onRefreshComplete();
				if (isdown) {
					// Rows are cleared here, when the answer arrives, so the old rows stay on
					// screen while the request runs.
					all_list.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						String recordStr = jsonObject.getJSONObject("result").getString("records");
						List<PlanListBean> re = new Gson().fromJson(recordStr, new TypeToken<List<PlanListBean>>() {
						}.getType());
						for (int i = 0; i < re.size(); i++) {
							// Each returned plan is flagged with setIsJoin(1) before it is listed.
							re.get(i).setIsJoin(1);
						}
						all_list.addAll(re);
						// Example: a pull-up sets start to 3, page 3 comes back empty, and start
						// drops to 2, so the next pull-up asks for page 3 again.
						if (!isdown && re.isEmpty()) start -= 1;
						// The check covers the whole list, not this page, so an empty pull-up page
						// below 10 listed rows keeps the empty view hidden.
						if (all_list.size() == 0) {
							/**
							 * 空视图
							 */
							TextView none_tag = (TextView) search_none.findViewById(R.id.none_tag);
							none_tag.setText("额哦，你还没有参加学习方案哦");
							search_none.setVisibility(View.VISIBLE);
						} else {
							search_none.setVisibility(View.GONE);
						}
						myAdapter.notifyDataSetChanged();
					} else {
						// On a reload, all_list was already cleared above, so any non-1 code
						// leaves nothing listed and brings up the empty view.
						if (!isdown) start -= 1;
						if (all_list.size() == 0) {
							/**
							 * 空视图
							 */
							TextView none_tag = (TextView) search_none.findViewById(R.id.none_tag);
							none_tag.setText("额哦，你还没有参加学习方案哦");
							search_none.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					// As in the code branch, an unparsable answer shows the empty view only when
					// nothing is listed.
					e.printStackTrace();
					if (!isdown) start -= 1;
					if (all_list.size() == 0) {
						/**
						 * 空视图
						 */
						TextView none_tag = (TextView) search_none.findViewById(R.id.none_tag);
						none_tag.setText("额哦，你还没有参加学习方案哦");
						search_none.setVisibility(View.VISIBLE);
					}
				}
			}
		}.postNoDialog("/appScheme/getMySchemeListPageView", map);
	}

}
