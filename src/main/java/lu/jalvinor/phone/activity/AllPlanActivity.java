/*
 * Shows plan lists in a pull-to-refresh grid, fetched from /appScheme/getSchemeList with the
 * shared start and size fields sent as currentpage and maxresult. Pulling down resets start to 1
 * and replaces the list, and pulling up advances start and appends the next page. The adapter
 * reads all_list directly, so item clicks index into the same list that each callback fills.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.AllPlanAdapter;
import lu.jalvinor.phone.bean.PlanListBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPlanActivity extends BaseActivity {

	private PullToRefreshGridView gridView;
	private AllPlanAdapter myAdapter;
	private List<PlanListBean> all_list;
	private ImageButton left_btn;
	
	/**
	 * Page number sent as currentpage, counted from 1; pull-up increments it, and pull-down and
	 * onResume reset it.
	 */
	private int start = 1;
	private int size = 10;
	
	@Override
	protected int setContentView() {
		return R.layout.activity_all_plan;
	}

	@Override
	protected String setTitle() {
		return "学习方案";
	}

	@Override
	protected void findView() {
		left_btn = (ImageButton)findViewById(R.id.left_button);
		gridView = (PullToRefreshGridView)findViewById(R.id.pull_grid_view);
		// Shows the refresh header at once; onRefreshComplete in getAllPlan's callback hides it.
		gridView.setRefreshing(true);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
    		@Override
    		public void onPullDownToRefresh( PullToRefreshBase<GridView> refreshView) {  
    			start = 1;  
    			getAllPlan(true);
    		}
    		@Override
    		public void onPullUpToRefresh( PullToRefreshBase<GridView> refreshView) {  
    			start = start + 1; 
    			getAllPlan(false);
    		}
        });
	}

	@Override
	protected void initView() {
		all_list = new ArrayList<PlanListBean>();
		myAdapter = new AllPlanAdapter(context, all_list);
		gridView.setAdapter(myAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// reload every page loaded so far in a single request
		size = start * size;
		// With start 3 and size 10, size becomes 30, and one request for 30 rows as page 1 then
		// replaces the list, because isdown true clears it.
		start = 1;
		getAllPlan(true);
	}

	@Override
	protected void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//学习方案
				Intent intent = new Intent(context,LearnPlanActivity.class);
				// position maps straight into all_list, the same list the adapter displays.
				intent.putExtra("pid", all_list.get(position).getId());
				startActivity(intent);
			}
		});
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllPlanActivity.this.finish();
				AllPlanActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);//动画效果
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	public void getAllPlan(final boolean isdown){
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentpage", "" + start);
		map.put("maxresult", "" + size);
		new YLRequest(context){
			@Override
			public void onFinish(String result) {
				// Stops the indicator before parsing, so it ends even when the code is not 1 or
				// parsing throws.
				gridView.onRefreshComplete();
				if(isdown){
					// Cleared only once the response arrives, so the old items stay visible while
					// the request runs.
					all_list.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getInt("code") == 1){
						// Only code 1 is handled: Gson parses the records string under result into
						// PlanListBean objects and appends them.
						String recordStr = jsonObject.getJSONObject("result").getString("records");
						List<PlanListBean> list = new Gson().fromJson(recordStr, new TypeToken<List<PlanListBean>>(){}.getType());
						all_list.addAll(list);
						myAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/appScheme/getSchemeList", map);
	}
}
