/*
 * Runs the course home screen: a horizontal strip of learning plans, a paged course list inside an
 * outer scroll view, a category menu and a sort/filter menu, plus an unread-message badge.
 * initData requests the plans and the category tree, and each onResume reloads the course list.
 * Category picks, filter confirms, pull-up paging and a RESULT_OK return from course details all
 * go through getClassList, which turns the paging and filter fields into request parameters. The
 * plan and course lists are the same objects held in SecondIndexActivity's static fields, and
 * responses refill them in place. Touch listeners swap at scroll borders to decide whether the
 * outer scroll view or the list takes the gesture.
 */
package lu.jalvinor.phone.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import lu.jalvinor.phone.activity.AllPlanActivity;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.LearnPlanActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MessageActivity;
import lu.jalvinor.phone.activity.SearchActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;
import lu.jalvinor.phone.adapter.CourseIndexAdapter;
import lu.jalvinor.phone.adapter.HorizontalRecyclerAdapter;
import lu.jalvinor.phone.adapter.recycler.RecyclerItemClickListener;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.ThreeCourseCategoriesBean;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.CourseCategoriesMenu;
import lu.jalvinor.phone.view.ScreenOrderMenu;
import lu.jalvinor.phone.view.scrollview.ObservableScrollView;
import lu.jalvinor.phone.view.scrollview.ScrollViewListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the outer scroll view's ScrollViewListener, so onScrollChanged shows a pinned copy of
 * the filter bar once the header has scrolled away and hides it again when the header comes back.
 */
public class CourseIndexFragment extends BaseFragment implements ScrollViewListener {
	private FrameLayout fragment;
	private LinearLayout search_none;
	private ObservableScrollView scrollView;
	private RecyclerView recycler_view;
	private PullToRefreshListView listView;
	private LinearLayout center_bar, menu_layout, top_bar_p;
	private FrameLayout top_bar_layout;
	private LinearLayout view_line;
	private CourseCategoriesMenu menu;
	private ScreenOrderMenu soMenu;
	private Button all_category_btn;
	private ImageButton all_category_img;
	private Button screen_order_btn;
	private ImageButton screen_order_img;
	private Button all_category_btn1;
	private Button screen_order_btn1;
	private ImageButton screen_order_img1;
	private RelativeLayout rightBtn;
	/**
	 * Both lists start as the objects held in SecondIndexActivity's static fields, and the
	 * adapters are built on them, so the callbacks clear and addAll into them rather than
	 * replacing them, which keeps the adapters showing current data.
	 */
	List<Map<String, Object>> plan_list = SecondIndexActivity.plan_list;
	List<CourseBean> course_list = SecondIndexActivity.course_list;
	private HorizontalRecyclerAdapter hrAdapter;
	private CourseIndexAdapter courseAdapter;
	private List<ThreeCourseCategoriesBean> allList;

	/**
	 * Badge value, set from MessageUtil on each onResume and raised by one per broadcast in
	 * MyReceiver.
	 */
	private int count = 0;
	private TextView message_count_text;
	/**
	 * 消息数量布局
	 */
	private FrameLayout msg_count_layout;
	private boolean isGetMsg = false;

	/**
	 * One-based page number: pull-up paging adds one, while a category pick or filter confirm
	 * resets it to 1.
	 */
	private int start = 1;// 起始数
	private int size = 10;// 页大小
	private int catId = 0;// 分类id
	private int sort = 1;// 排序
	/**
	 * sort, diff and price take the values passed by the ScreenOrderMenu confirm callback and are
	 * sent unchanged to the server.
	 */
	private int diff = -1;// 难度
	private int price = 0;// 价格
	/**
	 * lastPosition holds the first visible list row from the previous onScroll call and stays -1
	 * until the first scroll event.
	 */
	private int last_catid = -1, lastPosition = -1;
	/**
	 * Stays null until the first onResume registers it.
	 */
	private MyReceiver receiver;

	public static CourseIndexFragment newInstance() {
		CourseIndexFragment fragment = new CourseIndexFragment();
		return fragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_course_index;
	}

	@Override
	protected void findView() {
		fragment = (FrameLayout) rootView.findViewById(R.id.fragment);
		search_none = (LinearLayout) rootView.findViewById(R.id.search_none);
		scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollview);
		recycler_view = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recycler_view.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler_view.setLayoutManager(layoutManager);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.all_course_list);
		// Only pulling up at the end of the list is enabled, so only onPullUpToRefresh does any
		// work.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number goes up before the request, so getClassList(false) asks for the
				// next page: after page 1 of 10 rows, start becomes 2 and the request sends
				// start=2, size=10.
				start++;
				getClassList(false);
			}
		});
		center_bar = (LinearLayout) rootView.findViewById(R.id.center_bar);
		menu_layout = (LinearLayout) rootView.findViewById(R.id.menu_layout);
		top_bar_p = (LinearLayout) rootView.findViewById(R.id.top_bar_p);
		top_bar_layout = (FrameLayout) rootView.findViewById(R.id.top_bar_layout);
		view_line = (LinearLayout) rootView.findViewById(R.id.view_line);
		menu = (CourseCategoriesMenu) rootView.findViewById(R.id.menu);
		soMenu = (ScreenOrderMenu) rootView.findViewById(R.id.somenu);
		all_category_btn = (Button) rootView.findViewById(R.id.all_category_btn);
		all_category_img = (ImageButton) rootView.findViewById(R.id.all_category_img);
		screen_order_btn = (Button) rootView.findViewById(R.id.screen_order_btn);
		screen_order_img = (ImageButton) rootView.findViewById(R.id.screen_order_img);
		all_category_btn1 = (Button) rootView.findViewById(R.id.all_category_btn1);
		screen_order_btn1 = (Button) rootView.findViewById(R.id.screen_order_btn1);
		screen_order_img1 = (ImageButton) rootView.findViewById(R.id.screen_order_img1);
		rightBtn = (RelativeLayout) rootView.findViewById(R.id.right_btns);
		msg_count_layout = (FrameLayout) rootView.findViewById(R.id.msg_count_layout);
		message_count_text = (TextView) rootView.findViewById(R.id.message_count_textt);
	}

	@Override
	protected void initView() {
		setHideTitle(true);
		listView.setFocusable(false);
		WindowManager wm = context.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		RelativeLayout headTltle = (RelativeLayout) rootView.findViewById(R.id.head_title);
		scrollView.setMinimumHeight(
				height - headTltle.getHeight() + recycler_view.getHeight() + top_bar_layout.getHeight() + view_line.getHeight());
		ViewGroup.LayoutParams params = scrollView.getLayoutParams();
		params.height = height - headTltle.getHeight() + recycler_view.getHeight() + top_bar_layout.getHeight() + view_line.getHeight();
		scrollView.setLayoutParams(params);
	}

	@Override
	protected void initData() {
		hrAdapter = new HorizontalRecyclerAdapter(context, plan_list);
		recycler_view.setAdapter(hrAdapter);
		courseAdapter = new CourseIndexAdapter(context, course_list);
		listView.setAdapter(courseAdapter);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler_view.getLayoutParams();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The plan strip is three tenths of the screen width, so a 1080-pixel-wide screen gives
		// 324, and the 20-pixel bottom margin is the extra 20 that the scroll thresholds below
		// add.
		params.height = width * 3 / 10;
		params.setMargins(0, 0, 0, 20);
		recycler_view.setLayoutParams(params);
		allList = new ArrayList<ThreeCourseCategoriesBean>();
		// Both requests are asynchronous and fill separate lists, so the order they finish in does
		// not matter.
		getIndexPlan();
		getThreeCourseCategory();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses replace mode, so every page loaded so far comes back in one request, for example 30
		// rows when start is 3.
		getClassList(true);
		count = MessageUtil.getMsgCount(context, message_count_text, msg_count_layout);
		if (count != 0) {
			msg_count_layout.setVisibility(View.VISIBLE);
			message_count_text.setText(count + "");
		} else
			msg_count_layout.setVisibility(View.GONE);
		MobclickAgent.onPageStart("MainScreen");
		// The receiver is registered once and kept across later onResume calls, so it is not
		// registered twice; onDestroy unregisters it.
		if (null == receiver) {
			try {
				IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
				receiver = new MyReceiver();
				context.registerReceiver(receiver, filter);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The exception is swallowed, so a receiver that is still null or never got registered
			// does not crash teardown.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void setListener() {
		soMenu.getOrderBottomView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soMenu.toggle(screen_order_img, screen_order_btn);
			}
		});
		// At first the list lets the outer scroll view intercept touches, so a drag moves the
		// whole page.
		listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginKeeper.getInstance().isLogin()) {
					Intent intent = new Intent(CourseIndexFragment.this.context, MessageActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
				}
			}
		});
		// 搜素
		rootView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SearchActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// If the list was showing its first row when a fling starts, the outer scroll view
				// gets touch interception back.
				if (lastPosition == 0) {
					if (scrollState == SCROLL_STATE_FLING) {
						// List滑到顶部松手后
						listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								scrollView.requestDisallowInterceptTouchEvent(false);
								return false;
							}
						});
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once the list is back at its first row after at least one scroll event, the
				// outer scroll view may intercept again, so dragging further scrolls the header
				// back into view.
				if (firstVisibleItem == 0 && lastPosition != -1) {
					// 当上滑动或下滑动到第一个列表滑完后，完全显示第一项时
					listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							scrollView.requestDisallowInterceptTouchEvent(false);
							return false;
						}
					});
				}
				// Saved for the next callback and for the fling check in onScrollStateChanged.
				lastPosition = firstVisibleItem;
			}
		});
		scrollView.setOnBorderListener(new ObservableScrollView.OnBorderListener() {
			@Override
			public void onBottom() {
				// Once the outer scroll view has hit bottom, the list asks it not to intercept, so
				// the list scrolls its own rows from then on.
				listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						scrollView.requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});
			}

			@Override
			public void onTop() {
			}

			@Override
			public void onOther() {
				// Between the borders the outer scroll view takes gestures again.
				listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						scrollView.requestDisallowInterceptTouchEvent(false);
						return false;
					}
				});
			}
		});
		scrollView.setScrollViewListener(this);
		rootView.findViewById(R.id.all_plan_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AllPlanActivity.class);
				context.startActivity(intent);
			}
		});
		recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The id was stored as an Integer by getInt in getIndexPlan, so the cast from
				// Object holds.
				int pid = (int) plan_list.get(position).get("id");
				Intent intent = new Intent(context, LearnPlanActivity.class);
				intent.putExtra("pid", pid);
				context.startActivity(intent);
			}
		}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The filter menu reports 1 from isShow when it is open, and it is closed before
				// leaving the screen.
				if (soMenu.isShow() == 1)
					soMenu.toggle(screen_order_img, screen_order_btn);
				Intent intent = new Intent(context, ClassDetailsActivity.class);
				// Positions are shifted by one, so position 1 maps to course_list index 0.
				intent.putExtra("course", course_list.get(position - 1));
				Map<String, String> map = new HashMap<>();
				map.put("course_name", course_list.get(position - 1).getCrs_name());
				MobclickAgent.onEvent(context, "course_click_name_test", map);
				// Request code 1 is matched in onActivityResult, where RESULT_OK reloads the pages
				// shown.
				context.startActivityForResult(intent, 1);
			}
		});
		// When the category menu is open, a click only closes it; otherwise the click toggles the
		// sort/filter menu.
		screen_order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menu.isShow()) {
					menu.hide();
				} else {
					soMenu.toggle(screen_order_img, screen_order_btn);
				}
			}
		});
		all_category_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result of 0 means no network. Closing an open filter or category menu takes
				// precedence over opening the category menu.
				if (NetworkAvailable.isNetworkAvailable(context) != 0) {
					if (soMenu.isShow() == 1) {
						soMenu.toggle(screen_order_img, screen_order_btn);
					} else if (menu.isShow()) {
						menu.hide();
					} else {
						menu.show();
					}
				} else
					UIToast.showCentral(context, "请检查网络连接");
			}
		});
		all_category_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls to the header height plus the 20-pixel strip margin, which is the
				// onScrollChanged threshold, so the pinned bar appears before the menu opens.
				scrollView.smoothScrollTo(0, recycler_view.getHeight() + top_bar_layout.getHeight() + view_line.getHeight() + 20);
				menu.show();
			}
		});
		screen_order_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, recycler_view.getHeight() + top_bar_layout.getHeight() + view_line.getHeight() + 20);
				if (menu.isShow()) {
					menu.hide();
				} else {
					soMenu.toggle(screen_order_img, screen_order_btn);
				}
			}
		});
		menu.setOnShowListener(new CourseCategoriesMenu.OnShowListener() {
			@Override
			public void onShow() {
				// Highlights the category button while the menu is open, and onHide restores the
				// grey text and plain icon.
				all_category_btn.setTextColor(Color.parseColor("#ce3a46"));
				all_category_img.setImageResource(R.drawable.icon_all_coursecategory_b);
			}

			@Override
			public void onHide() {
				all_category_btn.setTextColor(Color.parseColor("#666666"));
				all_category_img.setImageResource(R.drawable.icon_all_coursecategory);
			}
		});
		// Setting a click listener makes the menu view clickable, so taps on its blank area are
		// consumed and do not reach the views beneath it.
		soMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		soMenu.setMakeSureClickListener(new ScreenOrderMenu.OnMakeSureClickListener() {
			@Override
			public void onMakeSureClick(int orderC, int difficultyC, int priceC) {
				// A new filter starts again from page 1 with the default page size.
				start = 1;
				size = 10;
				sort = orderC;
				diff = difficultyC;
				price = priceC;
				getClassList(true);
			}
		});
		menu.setOnItemClickListener(new CourseCategoriesMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int catId, String catName) {
				// The qualifier is needed because the parameter shadows the field; the later
				// requests read the field.
				CourseIndexFragment.this.catId = catId;
				start = 1;
				size = 10;
				getClassList(true);
				all_category_btn.setText(catName);
				all_category_btn1.setText(catName);
				menu.hide();
			}
		});
	}

	public void getIndexPlan() {
		Map<String, String> map = new HashMap<>();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				// The list is cleared before parsing, so a response with a code other than 1, or
				// bad JSON, leaves it empty.
				plan_list.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						JSONArray resultArr = jsonObject.getJSONArray("result");
						List<Map<String, Object>> list = new ArrayList<>();
						for (int i = 0; i < resultArr.length(); i++) {
							Map<String, Object> map = new HashMap<>();
							JSONObject itemObj = resultArr.getJSONObject(i);
							// Each plan becomes a map with the keys id, img and name, which the
							// strip adapter and the item click listener read.
							map.put("id", itemObj.getInt("id"));
							map.put("img", itemObj.getString("img_url"));
							map.put("name", itemObj.getString("name"));
							list.add(map);
						}
						plan_list.addAll(list);
						SecondIndexActivity.plan_list = plan_list;
						hrAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/appScheme/scheme", map);
	}

	/**
	 * isBack true replaces the list with pages 1..start, fetched in one request. False appends
	 * page start after the rows already shown, as pull-up paging does.
	 */
	private void getClassList(final boolean isBack) {
		Map<String, String> map = new HashMap<>();
		// Replace mode asks for rows from 1 up to the current page, while append mode asks for one
		// page: with start=3 and size=10, replace sends start=1, size=30 and append sends start=3,
		// size=10.
		map.put("start", String.valueOf(isBack ? 1 : start));
		map.put("size", String.valueOf(isBack ? size * start : size));
		map.put("catId", catId + "");
		map.put("sort", sort + "");
		map.put("diff", diff + "");
		map.put("price", price + "");
		new YLRequest(getActivity()) {
			@Override
			public void onFinish(String result) {
				// Ends the pull-up indicator in both modes, whatever the response holds.
				listView.onRefreshComplete();
				isGetMsg = true;
				// Only replace mode empties the list, so append mode adds the new page after the
				// rows already shown.
				if (isBack)
					course_list.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						// The rows sit under result.resultList and are parsed with Gson into
						// CourseBean objects.
						String strList = jsonObject.optJSONObject("result").getString("resultList");
						List<CourseBean> list = new Gson().fromJson(strList, new TypeToken<List<CourseBean>>() {
						}.getType());
						course_list.addAll(list);
						SecondIndexActivity.course_list = course_list;
						try {
							// Resizes the list container, and any exception from layout values is
							// ignored so the adapter still gets notified.
							setListViewHeightBasedOnChildren(listView.getRefreshableView());
						} catch (Exception e) {
						}
						courseAdapter.notifyDataSetChanged();
					} else {
						try {
							setListViewHeightBasedOnChildren(listView.getRefreshableView());
						} catch (Exception e) {
						}
						courseAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after every response, even one with bad JSON. With a network but no
					// rows it shows the empty-category message, and with no network it shows the
					// poor-connection message.
					if (NetworkAvailable.isNetworkAvailable(context) != 0) {
						if (course_list.size() == 0) {
							((TextView) search_none.findViewById(R.id.none_tag)).setText("额哦，该分类下暂无课程哦");
							search_none.setVisibility(View.VISIBLE);
						} else {
							search_none.setVisibility(View.GONE);
						}
					} else {
						((TextView) search_none.findViewById(R.id.none_tag)).setText("额哦，网络不够顺畅哦");
						search_none.setVisibility(View.VISIBLE);
					}
				}
			}
		}.postNoDialog("/course/course_list", map);
	}

	/**
	 * 读取三级分类
	 */
	public void getThreeCourseCategory() {
		Map<String, String> map = new HashMap<>();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				// The existing list is cleared and then replaced by a new one when the code is 1,
				// so the menu is handed a new list on each successful load.
				allList.clear();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject.getJSONObject("result");
						// Builds three levels: each entry in one holds its two entries, and each
						// two entry holds its three entries, all nested through setThreeList.
						JSONArray oneArr = resultObj.getJSONArray("one");
						allList = new ArrayList<>();
						for (int i = 0; i < oneArr.length(); i++) {
							JSONObject oneObj = oneArr.getJSONObject(i);
							ThreeCourseCategoriesBean oneBean = new ThreeCourseCategoriesBean();
							oneBean.setP_id(oneObj.getInt("id"));
							oneBean.setName(oneObj.getString("name"));
							try {
								// tone and icon share one try block, so a missing tone also leaves
								// the icon unset, while the category itself is still added.
								oneBean.setColor(oneObj.getString("tone"));
								oneBean.setIcon(oneObj.getString("icon"));
							} catch (Exception e) {
							}
							List<ThreeCourseCategoriesBean> oneList = new ArrayList<>();
							JSONArray twoArr = oneObj.getJSONArray("two");
							for (int j = 0; j < twoArr.length(); j++) {
								JSONObject twoObj = twoArr.getJSONObject(j);
								ThreeCourseCategoriesBean twoBean = new ThreeCourseCategoriesBean();
								twoBean.setC_id(twoObj.getInt("id"));
								twoBean.setName(twoObj.getString("name"));
								List<ThreeCourseCategoriesBean> twoList = new ArrayList<>();
								try {
									// A missing three array leaves that second-level entry with an
									// empty child list instead of stopping the parse.
									JSONArray threeArr = twoObj.getJSONArray("three");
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
						// Puts an entry with p_id 0 and no children at the front of the category
						// list, and catId also starts at 0.
						ThreeCourseCategoriesBean bean = new ThreeCourseCategoriesBean();
						bean.setName("全部分类");
						bean.setP_id(0);
						bean.setThreeList(new ArrayList<ThreeCourseCategoriesBean>());
						allList.add(0, bean);
						menu.setThreeData(allList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/course/course_category", map);
	}

	// 按屏幕高度调整列表容器的高度
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Sets the height of the outer fragment container, not the list. The height is the screen
		// height minus the title, the activity's bottom bar and the pinned category button:
		// 1920-150-120-100 gives 1550, and below KitKat the status bar is also taken off, so
		// 1550-50 gives 1500.
		RelativeLayout headTltle = (RelativeLayout) rootView.findViewById(R.id.head_title);
		WindowManager wm = context.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams fParams = fragment.getLayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			fParams.height = height - headTltle.getHeight() - SecondIndexActivity.getBottomBarHigh()
					- all_category_btn1.getHeight();
		else
			fParams.height = height - headTltle.getHeight() - SecondIndexActivity.getBottomBarHigh()
					- all_category_btn1.getHeight() - getStatusBarHeight();
		fragment.setLayoutParams(fParams);
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollViews, int x, int y, int oldx, int oldy) {
		// The threshold is the header height plus the 20-pixel margin, for example
		// 324+100+2+20=446. At y=446 or more the pinned bar shows; below that, any open menus are
		// closed before the bar is hidden.
		if (y >= recycler_view.getHeight() + top_bar_layout.getHeight() + view_line.getHeight() + 20) {
			menu_layout.setVisibility(View.VISIBLE);
			top_bar_p.setVisibility(View.VISIBLE);
		} else {
			if (menu_layout.getVisibility() == View.VISIBLE) {
				if (soMenu.isShow() == 1)
					soMenu.toggle(screen_order_img, screen_order_btn);
				if (menu.isShow()) {
					menu.hide();
				}
			}
			menu_layout.setVisibility(View.GONE);
			top_bar_p.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the course detail screen reloads the pages shown and
		// replaces the list.
		if (requestCode == 1)
			if (resultCode == Activity.RESULT_OK)
				getClassList(true);
	}

	public int getStatusBarHeight() {
		int result = 0;
		// The status bar height is looked up from the system's dimen resources, and the method
		// returns 0 if the resource is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each message broadcast adds one to the badge count without asking MessageUtil again,
			// and onResume sets the count afresh from MessageUtil.
			count++;
			if (count != 0) {
				msg_count_layout.setVisibility(View.VISIBLE);
				message_count_text.setText(count + "");
			}
		}
	}
}
