package lu.jalvinor.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MessageActivity;
import lu.jalvinor.phone.activity.SearchActivity;
import lu.jalvinor.phone.adapter.AllCourseAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.ThreeCourseCategoriesBean;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.CourseCategoriesMenu;
import lu.jalvinor.phone.view.ScreenOrderMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部课程界面（暂时命名）的fragment
 */
public class AllCourseFragment extends BaseFragment {

	private List<CourseBean> beans;

	/**
	 * Backing list for the adapter. Index 0 holds the course-plan entry under key "one", written
	 * by getIndexPlan; every later entry holds one CourseBean under key "two", appended by
	 * getClassList. A pull-down refresh keeps only the plan entry at index 0, so it has to stay there.
	 */
	private List<Map<String, Object>> all_list;

	private AllCourseAdapter myAdapter;

	private int count = 0;

	private PullToRefreshListView listview;
	private FrameLayout msg_count_layout;
	private TextView message_count_text;

	private List<ThreeCourseCategoriesBean> allList;
	private RelativeLayout rightBtn;

	private LinearLayout top_bar_p, menu_layout;

	private ImageButton all_category_img, screen_order_img;

	private CourseCategoriesMenu menu;
	private int last_catid = -1;
	private int catId = 0;

	private ScreenOrderMenu soMenu;// 筛选
	private int sort = 1;
	private int diff = -1;
	private int price = 0;
	private Button all_category_btn, screen_order_btn;

	/**
	 * Page number sent as "start", counting from 1. Pull-up adds one per request; pull-down, a new
	 * filter and a new category reset it to 1.
	 */
	private int start = 1;
	private int size = 10;

	public static AllCourseFragment newInstance() {
		AllCourseFragment fragment = new AllCourseFragment();
		return fragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_all_course;
	}

	@Override
	protected void findView() {
		top_bar_p = (LinearLayout) rootView.findViewById(R.id.top_bar_p);
		menu_layout = (LinearLayout) rootView.findViewById(R.id.menu_layout);
		menu = (CourseCategoriesMenu) rootView.findViewById(R.id.menu);
		soMenu = (ScreenOrderMenu) rootView.findViewById(R.id.somenu);
		screen_order_img = (ImageButton) rootView.findViewById(R.id.screen_order_img);
		screen_order_btn = (Button) rootView.findViewById(R.id.screen_order_btn);
		msg_count_layout = (FrameLayout) rootView.findViewById(R.id.msg_count_layout);
		message_count_text = (TextView) rootView.findViewById(R.id.message_count_textt);
		all_category_img = (ImageButton) rootView.findViewById(R.id.all_category_img);
		all_category_btn = (Button) rootView.findViewById(R.id.all_category_btn);
		rightBtn = (RelativeLayout) rootView.findViewById(R.id.right_btns);

		listview = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		// Shows the refresh indicator at once; the first getClassList from initData stops it
		// through onRefreshComplete.
		listview.setRefreshing(true);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 下拉刷新
				// Pull-down reloads page 1 and the plan. The old rows are cleared only when the
				// reply arrives, so the list keeps showing them until then.
				start = 1;
				getClassList(true);
				getIndexPlan();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 上拉加载更多
				start = start + 1;
				getClassList(false);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The bar and menu are shown only when the first visible row is exactly 2 and
				// hidden only at exactly 1. A fling that skips these values leaves the current
				// state as it is. The visibility checks avoid repeated setVisibility calls on
				// every scroll frame.
				if (firstVisibleItem == 2) {
					if (menu_layout.getVisibility() == View.GONE && top_bar_p.getVisibility() == View.GONE) {
						top_bar_p.setVisibility(View.VISIBLE);
						menu_layout.setVisibility(View.VISIBLE);
					}

				}
				if (firstVisibleItem == 1) {
					if (menu_layout.getVisibility() == View.VISIBLE && top_bar_p.getVisibility() == View.VISIBLE) {
						top_bar_p.setVisibility(View.GONE);
						menu_layout.setVisibility(View.GONE);
					}

				}
			}
		});
	}

	@Override
	protected void initView() {
		setHideTitle(true);

		all_list = new ArrayList<Map<String, Object>>();
		allList = new ArrayList<ThreeCourseCategoriesBean>();

		myAdapter = new AllCourseAdapter(context, all_list, listview, menu, soMenu, screen_order_img, screen_order_btn);
		listview.setAdapter(myAdapter);
	}

	@Override
	protected void initData() {
		getThreeCourseCategory();
		getIndexPlan();
		getClassList(false);// 数据是加载在listview里面的items里面的
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// Registered only while receiver is null; onPause unregisters it and sets it back to null,
		// so each resume and pause does one register and one unregister.
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
				receiver = new MyReceiver();
				context.registerReceiver(receiver, filter);
			} catch (Exception e) {
			}
		}
		count = MessageUtil.getMsgCount(context, message_count_text, msg_count_layout);

		if (count != 0) {
			msg_count_layout.setVisibility(View.VISIBLE);
			message_count_text.setText(count + "");
		} else {
			msg_count_layout.setVisibility(View.GONE);
		}

		// This reset comes after the badge is drawn, so the badge keeps its number. When logged
		// out, later broadcasts count up again from 0.
		if (!LoginKeeper.getInstance().isLogin())
			count = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		if (menu.isShow())
			menu.hide();
		try // 处理广播没有释放异常
		{
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				// 置空以便下次onResume重新注册
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	// 广播接收器
	private MyReceiver receiver;

	@Override
	protected void setListener() {
		// ListView的Item的 点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long id) {
				// List rows are offset by one from all_list, so rowPosition - 1 is the all_list
				// index.
				int position = rowPosition - 1;
				Intent intent = new Intent(context, ClassDetailsActivity.class);
				intent.putExtra("course", (CourseBean) all_list.get(position).get("two"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("course_name", ((CourseBean) all_list.get(position).get("two")).getCrs_name());
				MobclickAgent.onEvent(context, "course_click_name_test", map);

				startActivity(intent);
			}
		});

		// 用户点击筛选菜单的空白区域
		soMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// 用户点击筛选滑动成功监听器
		soMenu.setMakeSureClickListener(new ScreenOrderMenu.OnMakeSureClickListener() {

			@Override
			public void onMakeSureClick(int orderC, int difficultyC, int priceC) {
				start = 1;
				size = 10;
				sort = orderC;
				diff = difficultyC;
				price = priceC;
				getClassList(true);

				listview.getRefreshableView().setSelection(2);
			}
		});
		// 用户点击筛选图标可以将筛选菜单在全部菜单显示和隐藏
		screen_order_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the category menu is open, the first tap only closes it; the filter menu
				// opens on the next tap.
				if (menu.isShow())
					menu.hide();
				else
					soMenu.toggle(screen_order_img, screen_order_btn);
			}
		});
		// 用户点击筛选文字区域可以将筛选菜单在全部菜单显示和隐藏
		screen_order_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menu.isShow())
					menu.hide();
				else
					soMenu.toggle(screen_order_img, screen_order_btn);
			}
		});

		// 用户点击课程按钮
		rootView.findViewById(R.id.all_category_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkAvailable.isNetworkAvailable(context) != 0) {
					// An open filter menu is closed first; the category menu is toggled only when
					// no filter menu is showing.
					if (soMenu.isShow() == 1)
						soMenu.toggle(screen_order_img, screen_order_btn);
					else {
						if (menu.isShow())
							menu.hide();
						else
							menu.show();
					}
				} else {
					UIToast.showCentral(context, "请检查网络连接");
				}

			}
		});
		// 用户点击课程图标
		rootView.findViewById(R.id.all_category_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkAvailable.isNetworkAvailable(context) != 0) {
					if (menu.isShow())
						menu.hide();
					else
						menu.show();
				} else {
					UIToast.showCentral(context, "请检查网络连接");
				}

			}
		});
		// 展开菜单监听器
		menu.setOnShowListener(new CourseCategoriesMenu.OnShowListener() {

			@Override
			public void onShow() {
				all_category_btn.setTextColor(Color.parseColor("#ce3a46"));
				all_category_img.setImageResource(R.drawable.icon_all_coursecategory_b);
			}

			@Override
			public void onHide() {
				all_category_btn.setTextColor(Color.parseColor("#666666"));
				all_category_img.setImageResource(R.drawable.icon_all_coursecategory);
			}
		});

		// 全部分类界面
		menu.setOnItemClickListener(new CourseCategoriesMenu.OnItemClickListener() {

			@Override
			public void onItemClick(int catIds, String catName) {
				catId = catIds;
				start = 1;
				size = 10;
				getClassList(true);
				all_category_btn.setText(catName);
				myAdapter.setCatName(catName);
				menu.hide();
				// Jumps to row 2 only when the category actually changed; picking the same one
				// again reloads in place.
				if (last_catid != catIds)
					listview.getRefreshableView().setSelection(2);
				last_catid = catIds;
			}
		});

		// 搜索界面
		rootView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(context, SearchActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// 消息界面
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginKeeper.getInstance().isLogin()) {
					Intent intent = new Intent(context, MessageActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
				}
			}
		});

	}

	private void getClassList(final boolean isdown) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", String.valueOf(start));
		map.put("size", String.valueOf(size));
		map.put("catId", "" + catId);
		map.put("sort", "" + sort);
		map.put("diff", "" + diff);
		map.put("price", "" + price);

		new YLRequest(getActivity()) {
			@Override
			public void onFinish(String result) {
				// When isdown is true, index 0 is kept if it is the plan and the course rows are
				// replaced; when it is false, the new page is appended to the existing rows.
				if (isdown && all_list.size() != 0) {
					// 下拉时只保留第一项（课程规划），清空课程列表
					Map<String, Object> map = all_list.get(0);
					all_list.clear();
					if (map.containsKey("one"))
						all_list.add(map);
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject object = jsonObject.optJSONObject("result");
						String strList = object.getString("resultList");
						Gson gson = new Gson();
						List<CourseBean> list = gson.fromJson(strList, new TypeToken<List<CourseBean>>() {
						}.getType());

						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("two", list.get(i));
							all_list.add(map);
						}

						myAdapter.notifyDataSetChanged();
					} else {
						// Notified even when code is not 1, so rows cleared above are redrawn as
						// gone.
						myAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Stops the pull indicator on every path, including a JSONException or a code
					// other than 1.
					listview.onRefreshComplete();
				}
			}
		}.postNoDialog("/course/course_list", map);
	}

	/**
	 * 获取三级分类
	 */
	public void getThreeCourseCategory() {
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				allList.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);

					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject res = jsonObject.getJSONObject("result");
						JSONArray oneArr = res.getJSONArray("one");// 一级List
						allList = new ArrayList<ThreeCourseCategoriesBean>();
						for (int i = 0; i < oneArr.length(); i++) {
							JSONObject oneObj = oneArr.getJSONObject(i);
							ThreeCourseCategoriesBean oneBean = new ThreeCourseCategoriesBean();
							oneBean.setP_id(oneObj.getInt("id"));
							oneBean.setName(oneObj.getString("name"));
							oneBean.setColor(oneObj.getString("tone"));
							oneBean.setIcon(oneObj.getString("icon"));

							List<ThreeCourseCategoriesBean> oneList = new ArrayList<ThreeCourseCategoriesBean>();
							JSONArray twoArr = oneObj.getJSONArray("two");// 二级List
							for (int j = 0; j < twoArr.length(); j++) {
								JSONObject twoObj = twoArr.getJSONObject(j);
								ThreeCourseCategoriesBean twoBean = new ThreeCourseCategoriesBean();
								twoBean.setC_id(twoObj.getInt("id"));
								twoBean.setName(twoObj.getString("name"));

								List<ThreeCourseCategoriesBean> twoList = new ArrayList<ThreeCourseCategoriesBean>();
								// The third level has its own try, so a second-level item without
								// a "three" array keeps an empty list and the rest of the tree
								// still loads.
								try {
									JSONArray threeArr = twoObj.getJSONArray("three");// 三级List
									for (int k = 0; k < threeArr.length(); k++) {
										JSONObject threeObj = threeArr.getJSONObject(k);
										ThreeCourseCategoriesBean threeBean = new ThreeCourseCategoriesBean();
										threeBean.setC_id(threeObj.getInt("id"));
										threeBean.setName(threeObj.getString("name"));

										twoList.add(threeBean);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								twoBean.setThreeList(twoList);

								oneList.add(twoBean);
							}
							oneBean.setThreeList(oneList);
							allList.add(oneBean);
						}
						
						// Adds an entry at the head of the menu with id 0, the same value catId
						// starts with.
						ThreeCourseCategoriesBean bean = new ThreeCourseCategoriesBean();
						bean.setName("全部分类");
						bean.setP_id(0);
						bean.setThreeList(new ArrayList<ThreeCourseCategoriesBean>());
						allList.add(0, bean);
						
						menu.setThreeData(allList);// 将数据传给菜单
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/course/course_category", map);
	}

	/**
	 * 获取课程规划
	 */
	public void getIndexPlan() {
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONArray resultArr = jsonObject.getJSONArray("result");
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < resultArr.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject itemObj = resultArr.getJSONObject(i);
							map.put("id", itemObj.getInt("id"));
							map.put("img", itemObj.getString("img_url"));
							map.put("name", itemObj.getString("name"));
							list.add(map);
						}
						Map<String, Object> oMap = new HashMap<String, Object>();
						oMap.put("one", list);
						// Removes the old plan entry only now that a fresh one replaces it, so
						// repeated refreshes do not stack plan rows and a failed one keeps the old.
						if ((all_list.size() != 0) && (all_list.get(0).containsKey("one")))
							all_list.remove(0);// 先移除
						all_list.add(0, oMap);// 重新添加最新的数据
						myAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.postNoDialog("/appScheme/scheme", map);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast adds one to the badge count without asking MessageUtil again;
			// onResume reloads the real count.
			count++;
			if (count != 0) {
				msg_count_layout.setVisibility(View.VISIBLE);
				message_count_text.setText(count + "");
			}
		}
	}
}
