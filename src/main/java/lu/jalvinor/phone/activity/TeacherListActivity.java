/*
 * Shows a paged, pull-to-refresh list of tutors filtered by career and region, plus a career menu
 * and a pop-up with a message shortcut. initView reads the career id and the saved region id,
 * binds the adapter to the shared all_list, and loads the career menu; onResume then fetches the
 * first page. Pull-down reloads page one and pull-up appends the next page, both through the
 * static getTeacherList, which reads the static filter and paging fields. A broadcast receiver
 * counts incoming message notifications and shows that count on the title bar and in the pop-up.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.TeacherListAdapter;
import lu.jalvinor.phone.bean.RegionBean;
import lu.jalvinor.phone.view.TeacherCategoriseMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListActivity extends BaseActivity {
    private TeacherCategoriseMenu menu;
    private ImageButton all_category_img;
    private FrameLayout msg_count_layout;
    private TextView message_count_text;
    /**
     * Static so that the static setCareerId can update the heading without an instance.
     */
    private static TextView title;
    private RelativeLayout relativeLayout;
    /**
     * The list view, adapter and row list are static because getTeacherList is static and must
     * reach them from its response callback.
     */
    private static PullToRefreshListView pullToRefreshListView;
    private static TeacherListAdapter myAdapter;
    /**
     * Backing list shared by reference with myAdapter: it is cleared or appended in place, and the
     * adapter is then notified, so it must never be reassigned after initView.
     */
    private static List<Map<String, Object>> all_list;
    /**
     * Career menu rows: key "1" holds the parent RegionBean, and key "2" holds its list of child
     * RegionBeans.
     */
    private List<Map<String, Object>> cdlist = new ArrayList<Map<String, Object>>();
    /**
     * Request filters; 0 is the default when the intent extra or the saved region is absent.
     */
    private static int careerId, regionId;
    /**
     * start is the page number sent to the server and size is the rows per page; onResume can
     * enlarge size, and initView does not reset it.
     */
    private static int start = 1, size = 10;
    /**
     * Guards the empty-view inflation so it happens at most once per screen.
     */
    private static boolean isShowEmpty = false;
    private MyReceiver receiver;
    private PopupWindow popupWindow;
    /**
     * Number of message broadcasts received since the screen was created, shown as the badge.
     */
    private int count = 0;
    private String titleHead = "";

    @Override
    protected int setContentView() {
        return R.layout.activity_teacher_list;
    }

    @Override
    protected String setTitle() {
        return titleHead;
    }

    @Override
    protected void findView() {
        menu = (TeacherCategoriseMenu) findViewById(R.id.teacher_menu);
        all_category_img = (ImageButton) findViewById(R.id.all_category_img);
        msg_count_layout = (FrameLayout) findViewById(R.id.msg_count_layout);
        message_count_text = (TextView) findViewById(R.id.message_count_text);
        title = (TextView) findViewById(R.id.title);
        relativeLayout = (RelativeLayout) findViewById(R.id.right_btn);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.teacher_list);
        // BOTH enables pull-down (reload from page one) and pull-up (load next page) on the same
        // list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page one before a replace-load (isDown 0) discards the rows
                // gathered by earlier pull-ups.
                start = 1;
                getTeacherList(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page counter is bumped before the request, and isDown 1 makes the response
                // append rather than replace.
                start = start + 1;
                getTeacherList(1);
            }
        });
    }

    @Override
    protected void initView() {
        menu.setImgBtn(all_category_img);
        // start and isShowEmpty are static, so they are reset here in case an earlier instance of
        // this screen left them changed.
        start = 1;
        isShowEmpty = false;
        Intent intent = getIntent();
        titleHead = intent.getStringExtra("title");
        try {
            careerId = intent.getIntExtra("careerId", 0);
            SharedPreferences sharedPreferences = this.getSharedPreferences(
                    "area", Activity.MODE_PRIVATE);
            // The region comes from the "area" preferences rather than the intent; any failure
            // leaves the previous static values in place.
            regionId = sharedPreferences.getInt("id", 0);
        } catch (Exception e) {
        }
        title.setText(titleHead);
        all_list = new ArrayList<Map<String, Object>>();
        // The adapter keeps the all_list instance created on the line above, and later loads
        // mutate that same list.
        myAdapter = new TeacherListAdapter(context, all_list);
        pullToRefreshListView.setAdapter(myAdapter);
        // Only the career menu is requested here; the tutor list itself is first fetched in
        // onResume.
        getTeacherCategorise();
    }

    @Override
    protected void setListener() {
        relativeLayout.setOnClickListener(listener);
        title.setOnClickListener(listener);
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(context, TeacherMessageActivity.class);
                // The position is reduced by one to index all_list, offsetting the header row the
                // pull-to-refresh list places above the data rows.
                intent.putExtra("tutorId", (int)all_list.get(position-1).get("tutor_id"));
                intent.putExtra("isFrom", 1);
                intent.putExtra("title", title.getText().toString());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        }
    }

    /**
     * Fetches all careers and builds cdlist for the category menu; the response is used only when
     * "code" is 1, and a parse error only logs.
     */
    public void getTeacherCategorise() {
        Map<String, String> map = new HashMap<String, String>();
        new YLRequest(context) {

            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONArray resultArray = jsonObject
                                .getJSONArray("result");
                        for (int i = 0; i < resultArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject resultObj = resultArray
                                    .getJSONObject(i);
                            RegionBean regionBean = new RegionBean();
                            regionBean.setId(resultObj.getInt("id"));
                            regionBean.setName(resultObj.getString("name"));
                            map.put("1", regionBean);
                            List<RegionBean> lists = new ArrayList<RegionBean>();
                            // A career without a usable "childLists" array keeps whatever children
                            // were parsed before the failure, often none, instead of aborting the
                            // whole menu.
                            try {
                                JSONArray childArray = resultObj
                                        .getJSONArray("childLists");
                                for (int j = 0; j < childArray.length(); j++) {
                                    JSONObject childObj = childArray
                                            .getJSONObject(j);
                                    RegionBean regionBeans = new RegionBean();
                                    regionBeans.setId(childObj.getInt("id"));
                                    regionBeans.setName(childObj
                                            .getString("name"));
                                    lists.add(regionBeans);
                                }
                            } catch (Exception e) {

                            }
                            map.put("2", lists);
                            // cdlist is appended to without clearing, so it holds one entry per
                            // career from a single call.
                            cdlist.add(map);
                        }
                        Map<String, Object> allMap = new HashMap<String, Object>();
                        RegionBean r = new RegionBean();
                        r.setId(0);
                        r.setName("全部职业");
                        allMap.put("1", r);
                        List<RegionBean> lrlist = new ArrayList<RegionBean>();
                        allMap.put("2", lrlist);
                        // The synthetic "all" entry with id 0 and no children is inserted at index
                        // 0 so it is the first menu row; id 0 matches the default careerId used
                        // for an unfiltered list.
                        cdlist.add(0, allMap);
                        menu.setData(cdlist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/career/getAllCareers", map);
    }

    /**
     * Posts the static filter and paging values; isDown 1 appends the page to all_list, and any
     * other value replaces the list's contents.
     */
    public static void getTeacherList(final int isDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("careerId", careerId + "");
        map.put("regionId", regionId + "");
        map.put("start", start + "");
        map.put("size", size + "");
        new YLRequest(context) {

            @Override
            public void onFinish(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject resultObj = jsonObject
                                .getJSONObject("result");
                        JSONArray resultArr = resultObj
                                .getJSONArray("resultList");
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < resultArr.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject childObj = resultArr.getJSONObject(i);
                            String img_url = childObj.getString("avatar_url");
                            String company = childObj.getString("company");
                            String teachr_name = childObj.getString("name");
                            String recommend_words = childObj
                                    .getString("recommend_words");
                            String title = childObj.getString("title");
                            map.put("tutor_id", childObj.getInt("tutor_id"));
                            map.put("img_url", img_url);
                            map.put("company", company);
                            map.put("teachr_name", teachr_name);
                            map.put("recommend_words", recommend_words);
                            map.put("title", title);
                            // Defaults to an empty array so a tutor without "career_name_list"
                            // simply shows no careers.
                            JSONArray careerArr = new JSONArray();
                            try{
                                careerArr = childObj.getJSONArray("career_name_list");
                            }catch (Exception e) {
                            }
                            List<String> clist = new ArrayList<String>();
                            int carInt;
                            // At most three career names are kept: five entries give carInt 3, and
                            // two entries give carInt 2.
                            if (careerArr.length() < 3) {
                                carInt = careerArr.length();
                            } else {
                                carInt = 3;
                            }
                            for (int j = 0; j < carInt; j++) {
                                JSONObject careerObj = careerArr
                                        .getJSONObject(j);
                                String name = careerObj.getString("name");
                                clist.add(name);
                            }
                            map.put("carrer", clist);
                            // Unlike the career list, a missing "tch_way_list" throws a
                            // JSONException, which abandons the whole page in the catch below and
                            // leaves all_list unchanged.
                            JSONArray tchArr = childObj
                                    .getJSONArray("tch_way_list");
                            List<String> tlist = new ArrayList<String>();
                            int tchInt;
                            // Teaching ways are capped at three in the same way as careers.
                            if (tchArr.length() < 3) {
                                tchInt = tchArr.length();
                            } else {
                                tchInt = 3;
                            }
                            for (int k = 0; k < tchInt; k++) {
                                String tch_way = tchArr.getString(k);
                                tlist.add(tch_way);
                            }
                            map.put("tch_way", tlist);
                            list.add(map);
                        }
                        // A replace-load clears the old rows only after the new page has parsed
                        // completely, so a failed parse keeps the old rows on screen.
                        if(isDown != 1){
                            all_list.clear();
                        }
                        all_list.addAll(list);
                        // onRefreshComplete is called on every branch, including the parse-error
                        // catch, so the pull indicator never stays spinning.
                        pullToRefreshListView.onRefreshComplete();
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // A non-1 code on a replace-load empties the list, while on an append it
                        // keeps what is already shown.
                        if(isDown != 1){
                            all_list.clear();
                        }
                        if(!isShowEmpty){
                            pullToRefreshListView.setEmptyView(View.inflate(context,
                                    R.layout.layout_empty_teacher, null));
                            isShowEmpty = true;
                        }
                        pullToRefreshListView.onRefreshComplete();
                        myAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // After an error the refresh indicator is still stopped, but the adapter is
                    // not notified because all_list was not touched.
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        }.postNoDialog("/tutor/getTutors", map);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 全部分类
            case R.id.title:
                // getIsShow is 0 when the menu is hidden; each tap flips it and plays the matching
                // rotation on the category arrow.
                if (menu.getIsShow() == 0) {
                    menu.setVisibility(View.VISIBLE);
                    menu.setIsShow(1);
                    Animation operatingAnim = AnimationUtils.loadAnimation(
                            context, R.anim.rotate_a);
                    // setFillAfter keeps the arrow in its rotated end position instead of snapping
                    // back after the animation.
                    operatingAnim.setFillAfter(true);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    all_category_img.startAnimation(operatingAnim);
                } else {
                    menu.setVisibility(View.GONE);
                    menu.setIsShow(0);
                    Animation operatingAnim = AnimationUtils.loadAnimation(
                            context, R.anim.rotate_b);
                    operatingAnim.setFillAfter(true);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    all_category_img.startAnimation(operatingAnim);
                }
                break;
            case R.id.right_btn:
                // A tap while the pop-up is open closes it; otherwise a new pop-up is built each
                // time so the badge reflects the current count.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        creatPop();
                        // The vertical offset is 150 on KitKat and later and 110 below it,
                        // anchored to the top-right of the message button.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            popupWindow.showAtLocation(
                                    (View) findViewById(R.id.message_btn),
                                    Gravity.RIGHT | Gravity.TOP, 25, 150);
                        } else {
                            popupWindow.showAtLocation(
                                    (View) findViewById(R.id.message_btn),
                                    Gravity.RIGHT | Gravity.TOP, 25, 110);
                        }
                    }
                } else {
                    creatPop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        popupWindow.showAtLocation(
                                (View) findViewById(R.id.message_btn),
                                Gravity.RIGHT | Gravity.TOP, 25, 150);
                    } else {
                        popupWindow.showAtLocation(
                                (View) findViewById(R.id.message_btn),
                                Gravity.RIGHT | Gravity.TOP, 25, 110);
                    }
                }
                break;
            // Opens the message screen when logged in, or the login screen otherwise; this reacts
            // only while the pop-up is showing.
            case R.id.my_apply_layout:
                // 消息中心
                if (popupWindow.isShowing()) {
                    if(LoginKeeper.getInstance().isLogin()){
                        Intent intent = new Intent(context, MessageActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                    popupWindow.dismiss();
                }
                break;
            // Dismisses the pop-up before finishing, then plays the same slide-out transition as
            // the back button.
            case R.id.index_btn:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Inflates the pop-up menu and attaches the shared click listener to its two rows; the badge
     * is visible only when count is non-zero.
     */
    private void creatPop() {

        View popupWindow_view = context.getLayoutInflater().inflate(
                R.layout.popwindow_list, null, false);
        RelativeLayout r_message = (RelativeLayout) popupWindow_view
                .findViewById(R.id.my_apply_layout);
        TextView t_index = (TextView) popupWindow_view
                .findViewById(R.id.index_btn);
        FrameLayout my_apply_circle = (FrameLayout) popupWindow_view
                .findViewById(R.id.my_apply_circle);
        TextView pop_msg_text = (TextView) popupWindow_view
                .findViewById(R.id.pop_msg_text);
        if (count != 0) {
            my_apply_circle.setVisibility(View.VISIBLE);
            pop_msg_text.setText(count + "");
        } else {
            my_apply_circle.setVisibility(View.GONE);
        }
        r_message.setOnClickListener(listener);
        t_index.setOnClickListener(listener);

        popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A background drawable is set together with outside-touchable so that touches outside the
        // pop-up dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow_view.setFocusableInTouchMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The receiver is registered on the first resume and unregistered in onDestroy(), so
            // it keeps counting while a later screen is on top; failures on either side are ignored.
            if (receiver == null) {
                IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
                receiver = new MyReceiver();
                this.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
        }
        // Folds the pages already loaded into one request from page one: after two pull-ups start
        // is 3, so size becomes 30 and start becomes 1, reloading about as many rows as were
        // shown. On the first resume start is 1, so size stays 10.
        size = start * size;
        start = 1;
        // isDown 0 replaces the list, so returning to this screen refreshes it in place instead of
        // duplicating rows.
        getTeacherList(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            this.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Changes the career filter, resets paging and updates the heading, but fetches nothing;
     * getTeacherList must be called afterwards to show the new career's tutors.
     */
    public static void setCareerId(int id, String title) {
        careerId = id;
        start = 1;
        TeacherListActivity.title.setText(title);
    }

    /**
     * Inner class, so it can finish this activity and update its badge views directly.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mcontext, Intent intent) {
            try {
                String teacher = intent.getStringExtra("tchList");
                // A non-empty "tchList" extra closes this screen; the count is still incremented
                // afterwards.
                if(!TextUtils.isEmpty(teacher)){
                    finish();
                }
            } catch (Exception e) {
            }
            // Every broadcast adds one to the count, whatever its contents, and the title-bar
            // badge shows the new total.
            count++;
            if (count != 0) {
                msg_count_layout.setVisibility(View.VISIBLE);
                message_count_text.setText(count + "");
            }
        }
    }
}
