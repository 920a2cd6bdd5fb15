/*
 * Lets the user pick coach directions from a two-level list fetched from the server and returns
 * the picks to the caller. initView hands the caller's earlier tags (extra "TagList") to the
 * adapter and starts the fetch, and the list fills in when the reply arrives. Confirm returns the
 * adapter's tag list as "TagArray" with result code 11; cancel just closes.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CoachDirectionListAdapter;
import lu.jalvinor.phone.bean.RegionBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择教练方向
 * 
 */
public class AddCoachDirectionActivity extends BaseActivity
{
	private ListView listView;
	private CoachDirectionListAdapter cdListAdapter;
	private List<Map<String, Object>> cdlist = new ArrayList<Map<String, Object>>();
	private int RESULT_CODE = 11;

	@Override
	protected int setContentView()
	{
		// From KitKat on, the window is made fullscreen before the layout id is returned.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  {  
		      int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;  
		      Window window = getWindow();  
		      window.setFlags(flag, flag);  
		 }
		return R.layout.activity_add_coach_direction;
	}

	@Override
	protected String setTitle()
	{
		return null;
	}

	@Override
	protected void findView()
	{
		listView = (ListView) findViewById(R.id.listview_direction);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView()
	{
		Intent intent = getIntent();
		List<RegionBean> Taglist=(List<RegionBean>) intent.getSerializableExtra("TagList");
		// The fetch is asynchronous: the adapter below is built over cdlist while it is still
		// empty and is notified once onFinish fills it.
		getAllCareers();
		cdListAdapter = new CoachDirectionListAdapter(context, cdlist);
		cdListAdapter.setTagBg(Taglist);
		listView.setAdapter(cdListAdapter);
	}

	@Override
	protected void setListener()
	{

	}

	// 获取所有教练方向
	private void getAllCareers()
	{
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context)
		{

			@Override
			public void onFinish(String result)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1)
					{
						JSONArray resultArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < resultArray.length(); i++)
						{
							// Each entry maps "1" to the parent direction and "2" to the list of
							// its child directions.
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject resultObj = resultArray.getJSONObject(i);
							RegionBean regionBean = new RegionBean();
							regionBean.setId(resultObj.getInt("id"));
							regionBean.setName(resultObj.getString("name"));
							map.put("1", regionBean);

							try
							{
								JSONArray childArray = resultObj.getJSONArray("childLists");
								List<RegionBean> lists = new ArrayList<RegionBean>();
								for (int j = 0; j < childArray.length(); j++)
								{
									JSONObject childObj = childArray.getJSONObject(j);
									RegionBean regionBeans = new RegionBean();
									regionBeans.setId(childObj.getInt("id"));
									regionBeans.setName(childObj.getString("name"));
									lists.add(regionBeans);
								}
								map.put("2", lists);
								cdlist.add(map);
							}
							catch (Exception e)
							{
								// A parent whose "childLists" is missing or malformed is skipped
								// entirely, because cdlist.add runs only after every child parses.
								continue;
							}
						}

						cdListAdapter.notifyDataSetChanged();
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}.postNoDialog("/career/getAllCareers", map);
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.cancel_btn://取消
			AddCoachDirectionActivity.this.finish();
			break;
		case R.id.make_sure_btn://确定
			Intent intent=new Intent();
			// The adapter's tag list is cast to Serializable to travel in the intent; the caller
			// reads it under "TagArray" with result code 11.
			intent.putExtra("TagArray",(Serializable)cdListAdapter.getTagList());
			setResult(RESULT_CODE, intent);
			finish();
			break;
		}
	}


}
