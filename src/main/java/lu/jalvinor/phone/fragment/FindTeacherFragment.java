/*
 * Shows recommended teachers in a pull-to-refresh list and lets the user pick a region from a
 * popup grid, with an unread-message badge in the header. initView builds the teacher adapter over
 * lists it shares with SecondIndexActivity's static fields, then calls getKindList; only a
 * successful career response goes on to load the first teacher page. Pulling down reloads page 1
 * and pulling up loads the next page, with `start` holding the page number. The region picked in
 * the popup is saved to the "area" preferences, and onResume reads the name back. A broadcast
 * receiver registered in onResume and unregistered in onPause raises the badge count.
 */
package lu.jalvinor.phone.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MessageActivity;
import lu.jalvinor.phone.activity.SecondIndexActivity;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.adapter.HotAreaAdapter;
import lu.jalvinor.phone.adapter.HotTeacherAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.HotTeacherBean;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.view.ChooseTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找老师
 */
public class FindTeacherFragment extends BaseFragment {

    private ImageButton all_category_img;
    private TextView all_city_text, message_count_text;
    private RelativeLayout message_layout, relativeLayout_btn[] = new RelativeLayout[8];
    private FrameLayout msg_count_circle;
    private PopupWindow popupWindow;
    private PullToRefreshListView pullToRefreshListView;
    private HotTeacherAdapter hotTeacherAdapter;
    private HotAreaAdapter hotAreaAdapter;
    /**
     * Unread-message count behind the badge: onResume sets it from MessageUtil and MyReceiver adds
     * one per broadcast.
     */
    private int count = 0;
    /**
     * Bound to the same list object as SecondIndexActivity.allList when the fragment is
     * constructed, so both see in-place changes; getHotTeacherList also writes it back to that
     * static field.
     */
    private List<HotTeacherBean> all_list = SecondIndexActivity.allList;
    /**
     * area_list stays null until showPopupWindow creates it; kind_list shares
     * SecondIndexActivity.kindList the same way all_list shares allList.
     */
    private List<Map<String, Object>> area_list, kind_list = SecondIndexActivity.kindList;
    private MyReceiver receiver;
    /**
     * `start` is a 1-based page number and `size` the page length; both are sent as request
     * parameters by getHotTeacherList.
     */
    private int start = 1, size = 10;
    private int regionId, careerId;
    private String regionName = "";

    public static FindTeacherFragment newInstance() {
        FindTeacherFragment fragment = new FindTeacherFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_find_teacher;
    }

    @Override
    protected void findView() {
        all_category_img = (ImageButton) rootView.findViewById(R.id.all_category_img);
        all_city_text = (TextView) rootView.findViewById(R.id.all_city_text);
        message_count_text = (TextView) rootView.findViewById(R.id.message_count_texts);
        message_layout = (RelativeLayout) rootView.findViewById(R.id.message_layout);
        msg_count_circle = (FrameLayout) rootView.findViewById(R.id.msg_count_circles);
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.hot_teacher_list);
        // BOTH turns on pull-down (reload) and pull-up (next page) in the listener below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset to page 1 so the refresh flag makes the callback replace the list rather
                // than append to it.
                start = 1;
                getHotTeacherList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advance one page; the callback with false appends that page to all_list.
                start += 1;
                getHotTeacherList(false);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);
        // The adapter keeps references to the shared lists, so the callbacks change them in place
        // and then call notifyDataSetChanged instead of building a new adapter.
        hotTeacherAdapter = new HotTeacherAdapter(context, all_list, kind_list);
        pullToRefreshListView.setAdapter(hotTeacherAdapter);
        hotTeacherAdapter.notifyDataSetChanged();
        // Starts the load chain; the teacher list is requested only from getKindList's success
        // branch.
        getKindList();
    }

    @Override
    protected void initData() {
    }

    //获取职业
    private void getKindList() {
        // Posts to /career/getCareers with no parameters and, on code 1, keeps at most the first
        // seven careers, then appends an entry with id 0, the "全部职业" name and an empty image URL.
        // Example: twelve careers returned gives indices 0–6 plus that entry, eight in all.
        Map<String, String> map = new HashMap<>();
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONArray resultArr = jsonObject.getJSONArray("result");
                        List<Map<String, Object>> list = new ArrayList<>();
                        for (int i = 0; i < resultArr.length(); i++) {
                            if (i < 7) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject childObj = resultArr.getJSONObject(i);
                                map.put("id", childObj.getInt("id"));
                                map.put("name", childObj.getString("name"));
                                map.put("imgUrl", childObj.getString("pic_url"));
                                list.add(map);
                            }
                        }
                        // Cleared and refilled in place so that the adapter and
                        // SecondIndexActivity still hold the same list object.
                        kind_list.clear();
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", 0);
                        map.put("name", "全部职业");
                        map.put("imgUrl", "");
                        kind_list.addAll(list);
                        kind_list.add(map);
                        SecondIndexActivity.kindList = kind_list;
                        hotTeacherAdapter.notifyDataSetChanged();
                        // The first teacher page loads only after the careers have arrived, with
                        // `start` still at its initial 1.
                        getHotTeacherList(true);
                    } else {
                        // A code other than 1 shows a toast and stops the chain, and a
                        // JSONException only prints a stack trace, so in both cases no teacher
                        // page is requested.
                        UIToast.showCentral(context, "哎呦，网络不够顺畅哦~~");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/career/getCareers", map);
    }

    @Override
    protected void setListener() {
        all_city_text.setOnClickListener(listener);
        message_layout.setOnClickListener(listener);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TeacherMessageActivity.class);
                // The clicked position is reduced by one before indexing all_list, so a click at
                // position 1 opens all_list.get(0).
                intent.putExtra("title", all_list.get(position - 1).getName());
                intent.putExtra("tutorId", all_list.get(position - 1).getTutor_id());
                // isFrom 1 is passed with the teacher's name and tutor id to
                // TeacherMessageActivity.
                intent.putExtra("isFrom", 1);
                startActivity(intent);
            }
        });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.message_layout:
                    // Logged-in users go to the message list; anyone else gets LoginActivity,
                    // which slides in from the bottom.
                    if (LoginKeeper.getInstance().isLogin()) {
                        //跳转消息列表页
                        Intent intent1 = new Intent(context, MessageActivity.class);
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(context, LoginActivity.class);
                        startActivity(intent1);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                case R.id.all_city_text:
                    // The city label works as a toggle: if the popup is showing, dismiss it, which
                    // runs the rotate_b listener; otherwise a fresh popup is built, the arrow
                    // turns with rotate_a and the popup drops below the label.
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            showPopupWindow();
                            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_a);
                            // fillAfter keeps the arrow in its rotated position after the
                            // animation ends, until rotate_b turns it back on dismiss.
                            operatingAnim.setFillAfter(true);
                            LinearInterpolator lin = new LinearInterpolator();
                            operatingAnim.setInterpolator(lin);
                            all_category_img.startAnimation(operatingAnim);
                            popupWindow.showAsDropDown(v);
                        }
                    } else {
                        showPopupWindow();
                        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_a);
                        operatingAnim.setFillAfter(true);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        all_category_img.startAnimation(operatingAnim);
                        popupWindow.showAsDropDown(v);
                    }
                    break;
            }
        }
    };

    public void showPopupWindow() {
        // A new list is created before the request so the region callback and the grid adapter
        // below share the same object. Each opening rebuilds the popup and asks for the regions
        // again.
        area_list = new ArrayList<>();
        getHotAreaList();
        View popupWindow_view = context.getLayoutInflater().inflate(R.layout.view_popup_area, null, false);
        GridView gridView = (GridView) popupWindow_view.findViewById(R.id.area_grid);
        hotAreaAdapter = new HotAreaAdapter(context, area_list);
        gridView.setAdapter(hotAreaAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ChooseTextView area_text = (ChooseTextView) view.findViewById(R.id.area_text);
                // choosePosition marks the tapped cell as selected, and the adapter redraws to
                // show it.
                hotAreaAdapter.choosePosition = position;
                hotAreaAdapter.notifyDataSetChanged();
                // Stores the tapped view's id and text in the private "area" preferences; onResume
                // reads "name" back into the city label.
                SharedPreferences mySharedPreferences = context.getSharedPreferences("area", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putInt("id", area_text.getId());
                editor.putString("name", area_text.getText().toString());
                editor.commit();
                // The popup closes and the label changes only after 200 ms, so the selection can
                // be seen first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                        all_city_text.setText(area_text.getText().toString());
                    }
                }, 200);
            }
        });
        // The popup fills the screen and is focusable; with a background drawable and outside
        // touch turned on, touches outside it and the back key dismiss it.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Each dismissal, whether by toggle, by a region pick or by an outside touch, turns the
        // arrow back with rotate_b.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_b);
                operatingAnim.setFillAfter(true);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                all_category_img.startAnimation(operatingAnim);
            }
        });

        popupWindow_view.setFocusableInTouchMode(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // When no region has been saved yet, the label shows the default "全国".
        regionName = context.getSharedPreferences("area", Context.MODE_PRIVATE).getString("name", "全国");
        all_city_text.setText(regionName);

        IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
        // A new receiver is registered on every resume and unregistered in onPause, so each pair
        // stays matched.
        receiver = new MyReceiver();
        context.registerReceiver(receiver, filter);

        count = MessageUtil.getMsgCount(context, message_count_text,
                msg_count_circle);

        // The badge shows only when the stored count is nonzero.
        if (count != 0) {
            msg_count_circle.setVisibility(View.VISIBLE);
            message_count_text.setText(count + "");
        } else {
            msg_count_circle.setVisibility(View.GONE);
        }

        if (!LoginKeeper.getInstance().isLogin()) {
            // When logged out the count is zeroed after the badge is drawn, so the next broadcast
            // shows 1 rather than adding to a stale count.
            count = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Sets a four-column grid's height to the sum of one measured item per row, plus 25, and gives
     * it margins of 10. Example: ten items measure positions 0, 4 and 8, three rows in all. A null
     * adapter leaves the grid as it is. The cast requires the layout params to be
     * MarginLayoutParams.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 列数 4
        int col = 4;
        int totalHeight = 0;
        // 每4项取一个高度，即每行取一项
        for (int i = 0; i < listAdapter.getCount(); i += col) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) is UNSPECIFIED in both directions, so each item reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + 25;
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    private void getHotAreaList() {
        // Posts to /region/getRegions and, on code 1, builds the grid list with an entry of id 0
        // named "全国" first, followed by every returned region. Five regions returned gives six
        // cells. A code other than 1 leaves the grid empty.
        Map<String, String> map = new HashMap<>();
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONArray resultArr = jsonObject.getJSONArray("result");
                        List<Map<String, Object>> list = new ArrayList<>();
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", 0);
                        map.put("name", "全国");
                        list.add(map);
                        for (int i = 0; i < resultArr.length(); i++) {
                            Map<String, Object> maps = new HashMap<>();
                            JSONObject childObj = resultArr.getJSONObject(i);
                            int id = childObj.getInt("id");
                            String name = childObj.getString("name");
                            maps.put("id", id);
                            maps.put("name", name);
                            list.add(maps);
                        }
                        // Filled in place so the hotAreaAdapter built in showPopupWindow on this
                        // same list shows the new cells.
                        area_list.clear();
                        area_list.addAll(list);
                        hotAreaAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/region/getRegions", map);
    }

    private void getHotTeacherList(final boolean isRefesh) {
        // Requests one page of recommended tutors using the current `start` and `size`. Each tutor
        // becomes a HotTeacherBean, and the page either replaces all_list or is appended to it.
        Map<String, String> map = new HashMap<>();
        map.put("start", start + "");
        map.put("size", size + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONArray jsonArray = resultObj.getJSONArray("resultList");
                        List<HotTeacherBean> list = new ArrayList<>();
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HotTeacherBean hotTeacherBean = new HotTeacherBean();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                int tutor_id = jsonObject1.getInt("tutor_id");
                                String name = jsonObject1.getString("name");
                                String label = jsonObject1.getString("label");
                                String title = jsonObject1.getString("title");
                                String company = jsonObject1.getString("company");
                                String recommend_pic = jsonObject1.getString("recommend_pic");
                                String recommend_words = jsonObject1.getString("recommend_words");
                                JSONArray career_array = new JSONArray();
                                // career_name_list may be absent; the exception is swallowed and
                                // the empty array leaves career_name as "".
                                try {
                                    career_array = jsonObject1.getJSONArray("career_name_list");
                                } catch (Exception e) {

                                }
                                // tch_way_list is read with no fallback, so a tutor without it
                                // throws JSONException, and the outer catch then drops the whole
                                // page.
                                JSONArray tch_way_array = jsonObject1.getJSONArray("tch_way_list");
                                int tch_int;
                                // At most three teaching ways are kept: five listed gives tch_int
                                // 3, two listed gives 2.
                                if (tch_way_array.length() < 3) {
                                    tch_int = tch_way_array.length();
                                } else {
                                    tch_int = 3;
                                }
                                List<String> tch_list = new ArrayList<>();
                                for (int j = 0; j < tch_int; j++) {
                                    tch_list.add(tch_way_array.getString(j));
                                }
                                int carInt;
                                String career_name = "";
                                if (career_array.length() < 3) {
                                    carInt = career_array.length();
                                } else {
                                    carInt = 3;
                                }
                                for (int k = 0; k < carInt; k++) {
                                    JSONObject careerObj = career_array.getJSONObject(k);
                                    String career = careerObj.getString("name");
                                    // Joins up to three career names, each followed by a space:
                                    // ["A","B","C","D"] gives "A B C ".
                                    career_name = career_name + career + " ";
                                }

                                hotTeacherBean.setTutor_id(tutor_id);
                                hotTeacherBean.setName(name);
                                hotTeacherBean.setLabel(label);
                                hotTeacherBean.setTitle(title);
                                hotTeacherBean.setCompany(company);
                                hotTeacherBean.setRecommend_pic(recommend_pic);
                                hotTeacherBean.setRecommend_words(recommend_words);
                                // The teaching-way list goes to setCareer_list and the joined
                                // career names to setTch_way.
                                hotTeacherBean.setCareer_list(tch_list);
                                hotTeacherBean.setTch_way(career_name);
                                list.add(hotTeacherBean);
                            }
                            // On refresh the old list is cleared and a blank HotTeacherBean is put
                            // at index 0 before the page, so real tutors start at index 1.
                            if (isRefesh) {
                                all_list.clear();
                                HotTeacherBean beans = new HotTeacherBean();
                                all_list.add(beans);
                            }
                            all_list.addAll(list);
                            SecondIndexActivity.allList = all_list;
                            int pagesize = resultObj.getInt("pageSize");
                            int totalsize = resultObj.getInt("totalSize");
                            // Last page when pages loaded times pageSize reaches totalSize.
                            // Example: start 3, pageSize 10, totalSize 25 gives 30 ≥ 25, so
                            // isLast(true).
                            if (start * pagesize >= totalsize) {
                                hotTeacherAdapter.isLast(true);
                            } else {
                                hotTeacherAdapter.isLast(false);
                            }
                            pullToRefreshListView.onRefreshComplete();
                            hotTeacherAdapter.notifyDataSetChanged();
                        } else {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    } else {
                        hotTeacherAdapter.notifyDataSetChanged();
                    }
                    pullToRefreshListView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // finally stops the refresh indicator even when parsing throws.
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        }.postNoDialog("/tutor/getRecommendTutors", map);
    }

    /**
     * Bumps the badge by one for each message-count broadcast and makes it visible.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            count = count + 1;
            if (count != 0) {
                msg_count_circle.setVisibility(View.VISIBLE);
                message_count_text.setText(count + "");
            }
        }
    }
}
