/*
 * Shows a paged, pull-to-refresh list of courses with a category menu, a sort and filter menu, a
 * message count badge and a reload when the network changes. Every list load goes through
 * getClassList, which posts the requested range plus the shared fields catId, sort, diff and
 * price, then either replaces or appends to beans, the list the adapter was built on. Picking a
 * category or confirming the sort menu resets paging to page 1 of 10 before reloading, and pull-up
 * advances start. Pull-down, onResume and the connectivity receiver reload every row loaded so far
 * in one request. The connectivity receiver lives from findView to onDestroy, and the message
 * receiver from onResume to onPause.
 */
package lu.jalvinor.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MessageActivity;
import lu.jalvinor.phone.activity.SearchActivity;
import lu.jalvinor.phone.adapter.AllClassAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.CourseCategoryBean;
import lu.jalvinor.phone.bean.ThreeCourseCategoriesBean;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.CourseCategoriesMenu;
import lu.jalvinor.phone.view.ScreenOrderMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部课程
 *
 */
public class AllClassFragment extends BaseFragment {

    private PullToRefreshListView refreshListView;
    private ImageButton all_category_img, screen_order_img;
    private Button all_category_btn, screen_order_btn;
    /**
     * Backing list shared with allClassAdapter; it is only cleared and refilled in place, so the
     * adapter keeps seeing the same object.
     */
    private List<CourseBean> beans;
    /**
     * True once the no-network empty view has been attached, so repeated empty replies don't
     * inflate it again; it is reset when items arrive.
     */
    private boolean isSetEmpty = false;

    /**
     * start is a 1-based page index and size the page length; pull-up advances start, and reloads
     * use size * start to fetch all loaded pages at once, e.g. start 3 gives page 1 of 30 rows.
     */
    private int start = 1, size = 10;
    private CourseCategoriesMenu menu;
    private ScreenOrderMenu soMenu;


    private MyReceiver receiver;
    private FrameLayout msg_count_layout;
    private TextView message_count_text;
    private RelativeLayout right_btn;
    private ZProgressHUD progress;
    /**
     * Registered in findView and unregistered in onDestroy, so it stays active across pause and
     * resume.
     */
    private NewWorkReceiver networkBroadcast = new NewWorkReceiver();

    public static AllClassFragment newInstance() {
        AllClassFragment fragment = new AllClassFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return "全部课程";
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_all_class;
    }

    @Override
    protected void findView() {
        registerNetworkReceiver();
        msg_count_layout = (FrameLayout) rootView.findViewById(R.id.msg_count_layout);
        message_count_text = (TextView) rootView.findViewById(R.id.message_count_textt);
        right_btn = (RelativeLayout) rootView.findViewById(R.id.right_btns);
        progress = new ZProgressHUD(context);
        all_category_btn = (Button) rootView.findViewById(R.id.all_category_btn);
        menu = (CourseCategoriesMenu) rootView.findViewById(R.id.menu);
        soMenu = (ScreenOrderMenu) rootView.findViewById(R.id.somenu);
        all_category_img = (ImageButton) rootView.findViewById(R.id.all_category_img);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        screen_order_img = (ImageButton) rootView.findViewById(R.id.screen_order_img);
        screen_order_btn = (Button) rootView.findViewById(R.id.screen_order_btn);
        // BOTH enables pull-down to reload and pull-up to load the next page; setRefreshing shows
        // the indicator until a reply calls onRefreshComplete.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setRefreshing(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Keeps the number of loaded rows: it asks for page 1 of size * start items and
            // replaces beans with them.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉
                getClassList(false, 1, size * start, course_list_url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上提
                start = start + 1;
                // Advances the page before asking for it and passes true so the reply is appended;
                // from start 1 this asks for page 2 of 10 items.
                getClassList(true, start, size, course_list_url);
            }
        });

    }

    /**
     * Filter fields sent with every list request; the menu listeners change them, and getClassList
     * reads them when it is called. They start as category 0, sort 1, difficulty -1 and price 0.
     */
    private int catId = 0, sort = 1, diff = -1, price = 0;
    private final String course_list_url = "/course/course_list";

    /**
     * Category chosen last; -1 makes the first choice scroll to the top unless the menu itself
     * reports -1.
     */
    private int last_catid = -1;

    @Override
    protected void initView() {
        allList = new ArrayList<ThreeCourseCategoriesBean>();
        beans = new ArrayList<CourseBean>();
        // The adapter keeps this beans reference, so beans must be mutated rather than reassigned.
        allClassAdapter = new AllClassAdapter(context, beans);
        refreshListView.setAdapter(allClassAdapter);
        setHideTitle(true);
        // The category tree loads independently of the course list; its reply fills the category
        // menu.
        getThreeCourseCategory();

    }

    /**
     * Top-level categories, each holding its second level through setThreeList, each of which
     * holds its own third level.
     */
    private List<ThreeCourseCategoriesBean> allList;

    /**
     * Posts to the category endpoint with an empty map and builds a three-level tree from
     * result.one[].two[].three[]. Top-level nodes take id as p_id plus name, tone as color, and
     * icon; lower levels take id as c_id plus name. Only a reply with code 1 reaches the menu, and
     * a JSONException outside the inner try leaves the menu unchanged.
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
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONArray oneArr = resultObj.getJSONArray("one");
                        allList = new ArrayList<ThreeCourseCategoriesBean>();
                        for (int i = 0; i < oneArr.length(); i++) {
                            JSONObject oneObj = oneArr.getJSONObject(i);
                            ThreeCourseCategoriesBean oneBean = new ThreeCourseCategoriesBean();
                            oneBean.setP_id(oneObj.getInt("id"));
                            oneBean.setName(oneObj.getString("name"));
                            oneBean.setColor(oneObj.getString("tone"));
                            oneBean.setIcon(oneObj.getString("icon"));

                            List<ThreeCourseCategoriesBean> oneList = new ArrayList<ThreeCourseCategoriesBean>();
                            JSONArray twoArr = oneObj.getJSONArray("two");
                            for (int j = 0; j < twoArr.length(); j++) {
                                JSONObject twoObj = twoArr.getJSONObject(j);
                                ThreeCourseCategoriesBean twoBean = new ThreeCourseCategoriesBean();
                                twoBean.setC_id(twoObj.getInt("id"));
                                twoBean.setName(twoObj.getString("name"));

                                List<ThreeCourseCategoriesBean> twoList = new ArrayList<ThreeCourseCategoriesBean>();
                                // A missing or malformed three array is caught here, so that
                                // second-level node keeps whatever third-level items parsed before
                                // the failure, possibly none, and parsing goes on.
                                try {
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
                        // The menu receives the tree only after every level has been parsed.
                        menu.setThreeData(allList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/course/course_category", map);
    }


    @Override
    protected void initData() {
        // Fills the empty list created in initView. onResume then reloads the same range,
        // replacing it; either reply may come first.
        getClassList(false, start, size, course_list_url);
    }

    @Override
    protected void setListener() {
        soMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Confirming the sort menu stores its three choices and restarts at page 1 of 10,
        // replacing the list.
        soMenu.setMakeSureClickListener(new ScreenOrderMenu.OnMakeSureClickListener() {

            @Override
            public void onMakeSureClick(int orderC, int difficultyC, int priceC) {
                start = 1;
                size = 10;
                sort = orderC;
                diff = difficultyC;
                price = priceC;
                getClassList(false, start, size, course_list_url);
            }
        });
        // With the category menu open, this click only closes it; otherwise it opens or closes the
        // sort menu. The button below behaves the same way.
        screen_order_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menu.isShow()) {
                    menu.hide();
                } else {
                    soMenu.toggle(screen_order_img, screen_order_btn);
                }
            }
        });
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
        right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-in users go to their messages; others get the login screen sliding in
                // from the bottom.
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

        rootView.findViewById(R.id.all_category_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A result of 0 from isNetworkAvailable counts as offline and only shows a toast.
                if (NetworkAvailable.isNetworkAvailable(context) != 0) {
                    // An open sort menu is closed first; only when it is shut does this click open
                    // or close the category menu, so the two menus are not shown together.
                    if (soMenu.isShow() == 1) {
                        soMenu.toggle(screen_order_img, screen_order_btn);
                    } else {
                        if (menu.isShow()) {
                            menu.hide();
                        } else {
                            menu.show();
                        }
                    }
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }
            }
        });

        rootView.findViewById(R.id.all_category_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This icon toggles the category menu without first checking the sort menu, unlike
                // the button above.
                if (NetworkAvailable.isNetworkAvailable(context) != 0) {
                    if (menu.isShow()) {
                        menu.hide();
                    } else {
                        menu.show();
                    }
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }
            }
        });
        rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ClassDetailsActivity.class);
                // The clicked position counts the header row that PullToRefreshListView adds, so
                // position - 1 indexes beans.
                intent.putExtra("course", beans.get(position - 1));
                // Logs an analytics event carrying the course name before the details screen
                // opens.
                Map<String, String> map = new HashMap<String, String>();
                map.put("course_name", beans.get(position - 1).getCrs_name());
                MobclickAgent.onEvent(context, "course_click_name_test", map);
                startActivity(intent);

            }
        });
        rootView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SearchActivity.class);
                startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        menu.setOnItemClickListener(new CourseCategoriesMenu.OnItemClickListener() {

            @Override
            public void onItemClick(int catId, String catName) {
                // The parameter shadows the field, so the field is set through
                // AllClassFragment.this; paging then resets and the list reloads, and the button
                // shows the category name.
                AllClassFragment.this.catId = catId;
                start = 1;
                size = 10;
                getClassList(false, start, size, course_list_url);
                all_category_btn.setText(catName);
                // Scrolls to the top only when the category changed; picking the same one again
                // reloads in place.
                if (last_catid != catId) {
                    refreshListView.getRefreshableView().setSelection(0);
                }
                last_catid = catId;
            }

        });
        menu.setOnShowListener(new CourseCategoriesMenu.OnShowListener() {

            @Override
            public void onShow() {
                // The button and icon are highlighted while the category menu is open and restored
                // when it hides.
                all_category_btn.setTextColor(Color.parseColor("#ce3a46"));
                all_category_img.setImageResource(R.drawable.icon_all_coursecategory_b);
            }

            @Override
            public void onHide() {
                all_category_btn.setTextColor(Color.parseColor("#666666"));
                all_category_img.setImageResource(R.drawable.icon_all_coursecategory);
            }
        });
    }

    private AllClassAdapter allClassAdapter;

    /**
     * isdown true appends the reply to beans, as pull-up needs; false clears beans when the reply
     * arrives and replaces the list. The start and size parameters shadow the fields, so callers
     * choose the range, while catId, sort, diff and price come from the fields. A reply whose code
     * is not 1 adds nothing, so in replace mode beans end up empty.
     */
    private void getClassList(final boolean isdown, int start, int size, String url) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("start", String.valueOf(start));
        map.put("size", String.valueOf(size));
        map.put("catId", catId + "");
        map.put("sort", sort + "");
        map.put("diff", diff + "");
        map.put("price", price + "");
        new YLRequest(getActivity()) {
            @Override
            public void onFinish(String result) {
                if (!isdown) {
                    beans.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // Expects result.resultList to hold a JSON array that Gson maps onto
                        // CourseBean items.
                        String strList = jsonObject.optJSONObject("result")
                                .getString("resultList");
                        List<CourseBean> list = new Gson().fromJson(strList, new TypeToken<List<CourseBean>>() {
                        }.getType());
                        beans.addAll(list);
                        refreshListView.onRefreshComplete();
                        allClassAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a bad code or a parse error alike, so the pull indicator
                    // always stops.
                    refreshListView.onRefreshComplete();
                    // Empty beans get the no-network layout as the empty view, inflated once while
                    // the list stays empty; any rows remove it again.
                    if (beans.size() == 0) {
                        if (!isSetEmpty) {
                            refreshListView.setEmptyView(View.inflate(context, R.layout.layout_none_network, null));
                            isSetEmpty = true;
                        }
                    } else {
                        refreshListView.setEmptyView(null);
                        isSetEmpty = false;
                    }
                }
            }
        }.postNoDialog(url, map);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        // Closes the category menu so it is not still open when the page comes back.
        if (menu.isShow()) {
            menu.hide();
        }
        // Unregistering and nulling lets onResume register a new receiver; any exception, such as
        // one from a receiver that was never registered, is ignored.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {

        }
    }

    public void getCourseCategory() {
        new YLRequest(context) {

            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObjects = new JSONObject(result);
                    if (jsonObjects.optInt("code") == 1) {
                        String resultList = jsonObjects.optJSONObject("result").optString("resultList");
                        List<CourseCategoryBean> list = new Gson().fromJson(resultList, new TypeToken<List<CourseCategoryBean>>() {
                        }.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/course/course_category", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The network receiver is released only here, matching its registration in findView.
        unRegisterNetworkReceiver();

    }

    /**
     * Badge count, set in onResume from MessageUtil and raised by one for each message broadcast.
     */
    private int count = 0;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        // Dismisses any progress HUD still showing when the page returns.
        progress.dismiss();
        // Reloads every page loaded so far, e.g. start 2 asks for page 1 of 20, so the list keeps
        // its row count on return.
        getClassList(false, 1, size * start, course_list_url);

        // Registers only while receiver is null; onPause unregisters it and sets it back to null.
        if (receiver == null) {
            try {
                IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
                receiver = new MyReceiver();
                context.registerReceiver(receiver, filter);
            } catch (Exception e) {

            }
        }
        // MessageUtil supplies the stored count; zero hides the badge and any other value shows
        // it.
        count = MessageUtil.getMsgCount(context, message_count_text, msg_count_layout);
        if (count != 0) {
            msg_count_layout.setVisibility(View.VISIBLE);
            message_count_text.setText(count + "");
        } else {
            msg_count_layout.setVisibility(View.GONE);
        }
        // When logged out, the counter goes back to 0 after the badge is drawn, so later
        // broadcasts count up from zero.
        if (!LoginKeeper.getInstance().isLogin()) {
            count = 0;
        }
    }

    /**
     * Adds one to count for each message-count broadcast received while the page is resumed and
     * shows the new value on the badge.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            count += 1;
            if (count != 0) {
                msg_count_layout.setVisibility(View.VISIBLE);
                message_count_text.setText(count + "");
            }
        }

    }

    /**
     * Uses context, so it can only run once context is set; called from findView, it keeps
     * connectivity changes triggering reloads until onDestroy.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkBroadcast, filter);
    }

    /**
     * Ignores the exception unregisterReceiver throws when the receiver is not registered.
     */
    private void unRegisterNetworkReceiver() {
        try {
            context.unregisterReceiver(networkBroadcast);
        } catch (Exception e) {
        }

    }

    /**
     * Reloads the list with its current row count when a connectivity broadcast meets one of the
     * two checks below; in every other state it does nothing.
     */
    public class NewWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // a device without Wi-Fi or mobile radio has no info for that type
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
            NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
            // Reloads when Wi-Fi is down but mobile is connected, or when a network is reported
            // and Wi-Fi is connected: the same list reload as onResume and pull-down.
            if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {
                getClassList(false, 1, size * start, course_list_url);
            } else if (0 != NetworkAvailable.isNetworkAvailable(context) && wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                getClassList(false, 1, size * start, course_list_url);
            }
        }
    }

}
