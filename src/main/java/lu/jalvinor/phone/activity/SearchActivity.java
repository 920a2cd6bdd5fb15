/*
 * Android screen for searching courses: it shows the stored search history while the input is
 * empty, hot keywords from the server as tappable tags, and paged search results. A search starts
 * from the search button, the Enter key, a history row or a hot tag. Each of these moves the term
 * to the front of the stored history (the button, Enter key and hot tags also add it when it is
 * absent), sets search_msg, resets start to 1 and calls getCourseBySearch with isShow true.
 * getCourseBySearch posts to /course/course_list and fills list_all, which the result list and its
 * item clicks share. Pulling up appends the next page; pulling down reloads every page so far from
 * page 1.
 */
package lu.jalvinor.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.bean.SearchHistoryBean;
import lu.jalvinor.lib.db.SearchHistory;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.AllClassAdapter;
import lu.jalvinor.phone.adapter.SearchHistoryAdapter;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {


	public RelativeLayout search_history_tag;
	//头部
	private LinearLayout head_title;
	public LinearLayout search_none;
	/**
	 * input 输入框
	 * search 搜索
	 * clear  清空
	 */
	private UIEditText search_uet;
	private Button search_btn;
	private ImageButton clear_search_btn;
	//历史数据显示
	private ListView listView;
	private LinearLayout hotSearchLayout;
	private SearchHistoryAdapter searchHistoryAdapter;
	//历史数据查询后显示
	private AllClassAdapter allClassAdapter;
	private PullToRefreshListView result_listView;
	
	/**
	 * Created again in each onResume, so it exists before any search path calls isShowing or show
	 * on it.
	 */
	private ZProgressHUD progress;
	private PopupWindow popupWindow;

	//查询结果数据
	private List<SearchHistoryBean> list_bean = new ArrayList<SearchHistoryBean>();
	/**
	 * Holds the results of every page loaded so far for the current term; result-row clicks index
	 * into it.
	 */
	private List<CourseBean> list_all = new ArrayList<CourseBean>();
	//控制刷新
	private int  start = 1;
	/**
	 * Page length sent to the server; pull-down and onResume request size * start rows to cover
	 * all pages loaded so far.
	 */
	private int  size = 10;
	/**
	 * Term whose results are on screen; refresh and onResume reuse it.
	 */
	private String search_msg;
	/**
	 * Last term passed to getCourseBySearch; a different term clears list_all there, so results
	 * for two terms never mix.
	 */
	private String searchs = "";
	private List<String> hotSearchList;

	@Override
	protected int setContentView() {
		return R.layout.activity_search;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
		search_uet = (UIEditText) findViewById(R.id.search_uet);
		search_btn = (Button) findViewById(R.id.search_btn);
		clear_search_btn = (ImageButton) findViewById(R.id.clear_search_btn);

		hotSearchLayout = (LinearLayout) findViewById(R.id.hot_search_layout);

		listView = (ListView) findViewById(R.id.search_history_list);
		search_history_tag = (RelativeLayout) findViewById(R.id.search_history_tag);
		search_none = (LinearLayout) findViewById(R.id.search_none);
		result_listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling stays off until a successful response switches it to BOTH.
		result_listView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		result_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reloads from page 1 with all rows loaded so far, e.g. start 3 gives 30 rows,
				// replacing list_all (isdown false) and keeping the current adapter (isShow
				// false).
				getCourseBySearch(search_msg, false, 1, size * start,false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page number is advanced before the request, and isdown true appends that
				// page to list_all.
				start = start + 1;
				getCourseBySearch(search_msg, true, start, size,false);
			}
		});
		result_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent=new Intent(context, ClassDetailsActivity.class);
				// Subtracting one maps the list position to the list_all index, so the refresh
				// list places one row before the data.
				intent.putExtra("course", list_all.get(position-1));
				intent.putExtra("come_from",3);
				// Passes the text shown in the row's tag1 view as a string.
				intent.putExtra("isJoin",((TextView)view.findViewById(R.id.tag1)).getText().toString());
				startActivity(intent);
			}
		});
		head_title = (LinearLayout) findViewById(R.id.head_title);

	}

	@Override
	protected void initView() {
		// Must exist before the request so its onFinish can append words.
		hotSearchList = new ArrayList<>();
		//热门关键词
		getHotSearchWord();
	}

	@Override
	protected void setListener() {
		
		search_uet.addTextChangedListener(new TextWatcher() {
			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	        		int after) {
	        }

	        @Override
	        
	        public void afterTextChanged(Editable s) {
	        	//如果输入框为空 则查询数据库
				
	        	if (TextUtils.isEmpty(search_uet.getText().toString())) {
	    			List<SearchHistoryBean> lists = SearchHistory.getMember();
	    			if (lists.size()!=0) {
						// The adapter and item listener are set up once; later empties only notify
						// the existing adapter.
						if (searchHistoryAdapter == null) {
							searchHistoryAdapter = new SearchHistoryAdapter(context, lists);
							listView.setAdapter(searchHistoryAdapter);
							listView.setOnItemClickListener(listener);
						}
						searchHistoryAdapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						search_history_tag.setVisibility(View.VISIBLE);
						result_listView.setVisibility(View.GONE);
						search_none.setVisibility(View.GONE);
					}else{
						listView.setVisibility(View.GONE);
						search_history_tag.setVisibility(View.GONE);
						result_listView.setVisibility(View.GONE);
						search_none.setVisibility(View.GONE);
					}
				}
	        	
	        }
	    });
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_button:
			// Hides the soft keyboard before leaving so it does not stay on screen over the
			// previous activity.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(search_uet.getApplicationWindowToken(), 0);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		//清空搜索历史
		case R.id.clear_search_btn:
			search_history_tag.setVisibility(View.GONE);
			// Clears the stored history, then rebuilds the adapter from what getMember now
			// returns.
			SearchHistory.getInstance().remove();
			List<SearchHistoryBean> lists = SearchHistory.getMember();
			searchHistoryAdapter = new SearchHistoryAdapter(context, lists);
			listView.setAdapter(searchHistoryAdapter);
			
			break;
		case R.id.search_btn:
			// A non-zero result from NetworkAvailable means a connection is available; otherwise
			// only a toast is shown.
			if(NetworkAvailable.isNetworkAvailable(context)!=0){
				// 友盟自定义event
				Map<String, String> map = new HashMap<String, String>();
				map.put("search_event", search_uet.getText().toString());
				MobclickAgent.onEvent(context, "search_event", map);
				list_bean = SearchHistory.getMember();
				String str = search_uet.getText().toString();
				boolean isRepeat=false;
				//删除重复数据 置顶
				for (int i = 0; i < list_bean.size(); i++) {
					if(str.equals(list_bean.get(i).getCourse_name())){
						isRepeat=true;
						SearchHistoryBean shBean= new SearchHistoryBean();
						shBean=list_bean.get(i);
						list_bean.remove(i);
						list_bean.add(0, shBean);
						// 保存到db
						SearchHistory.setMember(list_bean);
						SearchHistory.getInstance().write();
					}
				}
				//不重复数据添加历史
				if (!isRepeat) {
					SearchHistoryBean searchHistoryBean = new SearchHistoryBean();
					if(!TextUtils.isEmpty(str)){
						searchHistoryBean.setCourse_name(str);
						list_bean.add(0, searchHistoryBean);
						// 保存到db
						SearchHistory.setMember(list_bean);
						SearchHistory.getInstance().write();
					}

				}
				if (!progress.isShowing()) {
					progress.show();
				}
				search_msg = str;
				listView.setVisibility(View.GONE);
				search_history_tag.setVisibility(View.GONE);
				result_listView.setVisibility(View.VISIBLE);
				start = 1;
				// isShow true builds a fresh adapter over list_all for the new term.
				getCourseBySearch(search_msg, false, start, size,true);
			}else{
				UIToast.showCentral(context, "请检查网络连接！");
			}
			
			break;

		default:
			break;
		}
	}
	
//	监听输入法的enter按键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 66 is KeyEvent.KEYCODE_ENTER. The Enter key runs the same steps as the search button, once
		// per press: on the key's release.
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP){
			
			
			// Repeats the search-button steps exactly, so a change to one path should be made in
			// the other paths too.
			if(NetworkAvailable.isNetworkAvailable(context)!=0){
				// 友盟自定义event
				Map<String, String> map = new HashMap<String, String>();
				map.put("search_event", search_uet.getText().toString());
				MobclickAgent.onEvent(context, "search_event", map);
				list_bean = SearchHistory.getMember();
				String str = search_uet.getText().toString();
				boolean isRepeat=false;
				//删除重复数据 置顶
				for (int i = 0; i < list_bean.size(); i++) {
					if(str.equals(list_bean.get(i).getCourse_name())){
						isRepeat=true;
						SearchHistoryBean shBean= new SearchHistoryBean();
						shBean=list_bean.get(i);
						list_bean.remove(i);
						list_bean.add(0, shBean);
						SearchHistory.setMember(list_bean);
						SearchHistory.getInstance().write();
					}
				}
				//不重复数据添加历史
				if (!isRepeat) {
					SearchHistoryBean searchHistoryBean = new SearchHistoryBean();
					if(!TextUtils.isEmpty(str)){
						searchHistoryBean.setCourse_name(str);
						list_bean.add(0, searchHistoryBean);
						// 保存到db
						SearchHistory.setMember(list_bean);
						SearchHistory.getInstance().write();
						
					}

				}
				if (!progress.isShowing()) {
					progress.show();
				}
				search_msg = str;
				listView.setVisibility(View.GONE);
				search_history_tag.setVisibility(View.GONE);
				result_listView.setVisibility(View.VISIBLE);
				start = 1;
				getCourseBySearch(search_msg, false, start, size,true);
			}else{
				UIToast.showCentral(context, "请检查网络连接！");
			}
		}
		// The key event is still passed on, so default Enter handling also runs.
		return super.dispatchKeyEvent(event);
	}
	
	
//	onResume 生命周期扫描一次db
	@Override
	public void onResume() {
		super.onResume();
		// 友盟 生命周期统计
		progress=new ZProgressHUD(context);
		MobclickAgent.onResume(context);
		result_listView.setVisibility(View.VISIBLE);
		search_none.setVisibility(View.GONE);
		List<SearchHistoryBean> lists = SearchHistory.getMember();
		// History is shown only when there is stored history and no results are loaded.
		if (lists.size()!=0&&list_all.size()==0) {
			search_history_tag.setVisibility(View.VISIBLE);
			searchHistoryAdapter = new SearchHistoryAdapter(context, lists);
			listView.setAdapter(searchHistoryAdapter);
			listView.setOnItemClickListener(listener);
		}else{
			listView.setVisibility(View.GONE);
			search_history_tag.setVisibility(View.GONE);
		}
		if (list_all.size()!=0) {
			// Returning with results reloads all loaded pages from page 1 and rebuilds the
			// adapter.
			getCourseBySearch(search_msg, false, 1, size * start,true);
		}
	}


//点击搜索历史的item事件
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A history row only moves its term to the front of the history; it never adds one,
			// since the term is already stored.
			if(NetworkAvailable.isNetworkAvailable(context)!=0){
				TextView textView = (TextView)view.findViewById(R.id.item_search);
				// Setting non-empty text means afterTextChanged leaves the history hidden.
				search_uet.setText(textView.getText().toString());
				if (!progress.isShowing()) {
					progress.show();
				}
				search_msg = textView.getText().toString();
				listView.setVisibility(View.GONE);
				search_history_tag.setVisibility(View.GONE);
				result_listView.setVisibility(View.VISIBLE);
				list_bean = SearchHistory.getMember();
				for (int i = 0; i < list_bean.size(); i++) {
					if (search_uet.getText().toString().equals(list_bean.get(i).getCourse_name())) {
						SearchHistoryBean searchHistoryBean=new SearchHistoryBean();
						searchHistoryBean=list_bean.get(i);
						list_bean.remove(i);
						list_bean.add(0, searchHistoryBean);
						// 保存到db
						SearchHistory.setMember(list_bean);
						SearchHistory.getInstance().write();
					}
				}
				start = 1;
				getCourseBySearch(search_msg, false, start, size,true);
			}else{
				UIToast.showCentral(context, "请检查网络连接！");
			}
		}
	};

	public void getHotSearchWord() {
		Map<String, String> map = new HashMap<String, String>();

		YLRequest ylRequest = new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Code 1 with a non-empty result: each element's word is appended and the tags
					// are rebuilt.
					if (code == 1) {
						if(!TextUtils.isEmpty(jsonObject.getString("result"))){
							JSONArray resultArr = jsonObject.getJSONArray("result");
							String wordStr;
							for (int i = 0; i < resultArr.length(); i++) {
								wordStr = resultArr.getJSONObject(i).getString("word");
								hotSearchList.add(wordStr);
							}
							addTags();
						}


					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		ylRequest.postNoDialog("/course/getHotSearchWord", map);
	}


	/**
	 * 添加热门搜索关键词
	 */
	public void addTags(){
		// Removes earlier tags so a repeated call does not duplicate them.
		hotSearchLayout.removeAllViewsInLayout();
		for (int i = 0; i < hotSearchList.size(); i++) {
			final String hotSearchWord = hotSearchList.get(i);

			//将布局文件转换为View对象，添加到热门搜索布局中
			TextView childtv = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tag_tv,null);
			childtv.setText(hotSearchWord);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each tag gets a 30-pixel left margin, with none on the other sides.
			layoutParams.setMargins(30, 0, 0, 0);
			childtv.setLayoutParams(layoutParams);
			childtv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(NetworkAvailable.isNetworkAvailable(context)!=0){

						// Same steps as the search button, with the tag's word as the term.
						search_uet.setText(hotSearchWord);
						if (!progress.isShowing()) {
							progress.show();
						}
						search_msg = hotSearchWord;
						listView.setVisibility(View.GONE);
						search_history_tag.setVisibility(View.GONE);
						result_listView.setVisibility(View.VISIBLE);
						list_bean = SearchHistory.getMember();
						boolean isRepeat=false;
						for (int i = 0; i < list_bean.size(); i++) {
							if (hotSearchWord.equals(list_bean.get(i).getCourse_name())) {
								isRepeat=true;
								SearchHistoryBean searchHistoryBean=new SearchHistoryBean();
								searchHistoryBean=list_bean.get(i);
								list_bean.remove(i);
								list_bean.add(0, searchHistoryBean);
								// 保存到db
								SearchHistory.setMember(list_bean);
								SearchHistory.getInstance().write();
							}
						}
						if (!isRepeat) {
							SearchHistoryBean searchHistoryBean = new SearchHistoryBean();
							if(!TextUtils.isEmpty(hotSearchWord)){
								searchHistoryBean.setCourse_name(hotSearchWord);
								list_bean.add(0, searchHistoryBean);
								// 保存到db
								SearchHistory.setMember(list_bean);
								SearchHistory.getInstance().write();


							}

						}

						start = 1;
						getCourseBySearch(search_msg, false, start, size,true);
					}else{
						UIToast.showCentral(context, "请检查网络连接！");
					}
				}
			});
			hotSearchLayout.addView(childtv);
		}

	}

//	课程查询
/**
 * 
 * @param search 查询的字段
 * @param isdown 是否上拉
 * @param start  起始页
 * @param size  size
 * @param isShow 是否重新设置列表适配器
 */
	public void getCourseBySearch(String search,final boolean isdown,int start,int size, final boolean isShow) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", String.valueOf(start));
		map.put("size", String.valueOf(size));
		map.put("inputText", search);

		// A new term empties list_all before the request, so a failed reply then finds it empty
		// and shows the empty notice.
		if (!searchs.equals(search)) {
			searchs = search;
			list_all.clear();
		}

		YLRequest ylRequest = new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					List<CourseBean> list = new ArrayList<CourseBean>();
					int code = jsonObject.getInt("code");
					if (code == 1) {
						// The result object's resultList is read as a string and parsed by Gson
						// into CourseBean objects.
						JSONObject str = jsonObject.optJSONObject("result");
						String strlist = new JSONObject(str.toString())
								.getString("resultList");
						Type listType = new TypeToken<List<CourseBean>>() {
						}.getType();
						Gson gson = new Gson();
						list = gson.fromJson(strlist, listType);


						// Pull-up appends the new page; every other call replaces the list.
						if (isdown) {
							list_all.addAll(list);

						} else {
							list_all.clear();
							list_all.addAll(list);
						}
						result_listView.setMode(PullToRefreshBase.Mode.BOTH);
						search_none.setVisibility(View.GONE);
						// Without isShow, the adapter from an earlier call is notified below; pull
						// refresh, the only caller that passes false, is turned on only at 534 in
						// a successful response.
						if(isShow){
							allClassAdapter = new AllClassAdapter(context, list_all);
							result_listView.setAdapter(allClassAdapter);
						}
						progress.dismiss();

						// Ends any running pull animation before the list redraws.
						result_listView.onRefreshComplete();
						allClassAdapter.notifyDataSetChanged();

					} else {
						// On a non-success code, the empty notice appears only when nothing is
						// loaded; otherwise earlier results stay visible.
						progress.dismiss();
						result_listView.onRefreshComplete();
						if (list_all.size() == 0) {
							result_listView.setVisibility(View.GONE);
							search_none.setVisibility(View.VISIBLE);
						} else {
							result_listView.setVisibility(View.VISIBLE);
							search_none.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Ends the refresh animation and the spinner even when the reply cannot be parsed.
					progress.dismiss();
					result_listView.onRefreshComplete();
				}
			}
		};
		ylRequest.postNoDialog("/course/course_list", map);

	}
	
	@Override
	public void onBackPressed() {
		// Leaves with the same slide animation as the left button.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
//	onPause生命周期
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume for lifecycle statistics.
		MobclickAgent.onPause(context);
	}

}
