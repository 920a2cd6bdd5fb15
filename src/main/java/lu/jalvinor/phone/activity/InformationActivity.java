/*
 * Tabbed information page whose tab labels, tab count and pager content are chosen by the
 * "view_type" intent extra. Type 6 shows three tabs, and every other type shows two. The adapter
 * receives view_type and tutor_status, and a tutor_status of 0 also pops up a notice dialog. A red
 * underline is sized to one tab's share of the screen width, slides as pages scroll, and the
 * selected tab's text is coloured red. The top-right button toggles a popup with a message badge
 * and links to MessageActivity or SecondIndexActivity. An unread count is fetched in onResume and
 * incremented by a broadcast receiver that lives between onResume and onPause.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.InformationPagerAdapter;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.view.UIDialog;

/**
 * @ClassName: InformationActivity
 * @Description: 带页卡切换的信息页
 */
public class InformationActivity extends BaseFragmentActivity {

    private RelativeLayout top_right_layout;
    private ViewPager viewPager;
    private FrameLayout msg_count_circle;
    private TextView message_count_text;

    /**
     * Three tab buttons. The third is visible only for view_type 6, and the other handled types
     * hide it in initView.
     */
    private Button button[] = new Button[3];
    private View line, line1;
    private int screenWidth;
    private String title;
    private int view_type = 0;
    /**
     * Unread message count. It is read in onResume, incremented by MyReceiver, and shown on both
     * the title-bar badge and the popup badge.
     */
    private int count = 0;
    private int tutor_status = 1;// 导师功能状态 0为已被禁用
    private int currIndex;// 当前页卡编号
    private LinearLayout viewpage_top_bar;

    private PopupWindow popupWindow;
    private InformationPagerAdapter informationPagerAdapter;
    private MyReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_information);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return title;
    }

    @Override
    protected void findView() {
        top_right_layout = (RelativeLayout) findViewById(R.id.right_btn);
        msg_count_circle = (FrameLayout) findViewById(R.id.msg_count_circle);
        message_count_text = (TextView) findViewById(R.id.message_count_text);

        viewpage_top_bar = (LinearLayout) findViewById(R.id.viewpage_top_bar);
        button[0] = (Button) findViewById(R.id.viewPage_a);
        button[1] = (Button) findViewById(R.id.viewPage_b);
        button[2] = (Button) findViewById(R.id.viewPage_c);
        line = findViewById(R.id.line_red);
        line1 = findViewById(R.id.line_black);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initView() {
        // The first tab is highlighted up front to match initViewPager starting on page 0.
        button[0].setTextColor(Color.parseColor("#ce3a46"));
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        view_type = intent.getIntExtra("view_type", 0);
        switch (view_type) {
            case 1:
                button[0].setText("招徒设置");
                button[1].setText("基本资料");
                button[2].setVisibility(View.GONE);
                top_right_layout.setVisibility(View.INVISIBLE);
                // For view_type 1, the tab bar is shown only when the member's role equals "2". An
                // empty role or any other role hides the bar and both lines.
                if (TextUtils.isEmpty(LoginKeeper.getMember().getRole())) {
                    viewpage_top_bar.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                } else {
                    if (LoginKeeper.getMember().getRole().equals("2")) {
                        viewpage_top_bar.setVisibility(View.VISIBLE);
                    } else {
                        viewpage_top_bar.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        line1.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                button[0].setText("辅导中");
                button[1].setText("辅导完成");
                button[2].setVisibility(View.GONE);
                break;
            // Types 3 and 4 get the same labels, just as types 2 and 5 share theirs. They differ
            // only in the view_type passed to the adapter.
            case 3:
                button[0].setText("待处理");
                button[1].setText("全部申请");
                button[2].setVisibility(View.GONE);
                break;
            case 4:
                button[0].setText("待处理");
                button[1].setText("全部申请");
                button[2].setVisibility(View.GONE);
                break;
            case 5:
                button[0].setText("辅导中");
                button[1].setText("辅导完成");
                button[2].setVisibility(View.GONE);
                break;
            case 6:
                button[0].setText("最近学习");
                button[1].setText("课程收藏");
                button[2].setText("我的方案");
                break;
            // Other types keep the layout's own labels, and initTextBar still sizes the underline
            // for two tabs.
            default:
                break;
        }
        // Any exception from reading the extra or showing the dialog is swallowed, and setup
        // continues with initTextBar and initViewPager.
        try {
            tutor_status = intent.getIntExtra("tutor_status", 1);
            if (tutor_status == 0) {
                //导师功能被禁用  弹出提示框
                UIDialog.Builder builder = new UIDialog.Builder(context);
                builder.setMessage("您的导师功能已被禁用，\n请尽快联系我们。");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
        }
        initTextBar();
        // Must come after the switch and the tutor_status read, because the adapter is built from
        // view_type and tutor_status.
        initViewPager();
    }

    @Override
    protected void setListener() {
        top_right_layout.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Hides any open soft keyboard before finishing, using the tab bar's window token.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(viewpage_top_bar.getApplicationWindowToken(), 0);
                }
                InformationActivity.this.finish();
                InformationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Tapping a tab only moves the pager. Recolouring happens in onPageSelected.
            case R.id.viewPage_a:
                viewPager.setCurrentItem(0);
                break;
            case R.id.viewPage_b:
                viewPager.setCurrentItem(1);
                break;
            case R.id.viewPage_c:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    //右上角弹窗
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right_btn:
                    // Toggle logic: a showing popup is dismissed. An existing hidden popup is
                    // rebuilt so its badge reflects the current count. With no popup yet, the code
                    // below builds one. The y offset is 150 on KitKat and later, and 110 before
                    // it.
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return;
                        } else {
                            creatPop();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                popupWindow.showAtLocation((View) findViewById(R.id.message_btn),
                                        Gravity.TOP | Gravity.RIGHT, 25, 150);
                            } else {
                                popupWindow.showAtLocation((View) findViewById(R.id.message_btn),
                                        Gravity.TOP | Gravity.RIGHT, 25, 110);
                            }
                            return;
                        }
                    }
                    //创建并显示popWindow
                    creatPop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        popupWindow.showAtLocation((View) findViewById(R.id.message_btn),
                                Gravity.TOP | Gravity.RIGHT, 25, 150);
                    } else {
                        popupWindow.showAtLocation((View) findViewById(R.id.message_btn),
                                Gravity.TOP | Gravity.RIGHT, 25, 110);
                    }
                    break;
                // These ids exist only inside the popup view, so they can only be clicked after
                // creatPop has assigned popupWindow.
                case R.id.my_apply_layout:
                    if (popupWindow.isShowing()) {
                        Intent intent = new Intent(context, MessageActivity.class);
                        startActivity(intent);
                        InformationActivity.this.finish();
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.index_btn:
                    if (popupWindow.isShowing()) {
                        Intent intent = new Intent(context, SecondIndexActivity.class);
                        startActivity(intent);
                        // Sets a static field on SecondIndexActivity to 0 right after starting it,
                        // then closes this screen and the popup.
                        SecondIndexActivity.page = 0;
                        InformationActivity.this.finish();
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    };

    /*
    * @Title creatPop
    * @Description 创建弹窗
    */
    private void creatPop() {
        // A new view is inflated on every call, so the popup badge shows the count at the moment
        // the popup was built.
        View popupWindow_view = context.getLayoutInflater().inflate(R.layout.popwindow_list, null, false);
        RelativeLayout r_message = (RelativeLayout) popupWindow_view.findViewById(R.id.my_apply_layout);
        TextView t_index = (TextView) popupWindow_view.findViewById(R.id.index_btn);
        FrameLayout my_apply_circle = (FrameLayout) popupWindow_view.findViewById(R.id.my_apply_circle);
        TextView pop_msg_text = (TextView) popupWindow_view.findViewById(R.id.pop_msg_text);
        if (count != 0) {
            my_apply_circle.setVisibility(View.VISIBLE);
            pop_msg_text.setText(count + "");
        } else {
            my_apply_circle.setVisibility(View.GONE);
        }
        r_message.setOnClickListener(listener);
        t_index.setOnClickListener(listener);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow_view.setFocusableInTouchMode(true);
    }

    /**
     * 初始化头标
     */
    private void initTextBar() {
        Display display = InformationActivity.this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = (metrics.widthPixels);
        // Each tab gets an equal share of the screen width. For example, a 1080 px wide screen
        // gives 540 px per tab, or 360 px for view_type 6 with three tabs.
        int share = 2;
        if (view_type == 6) {
            share = 3;
        }
        int tabLineLength = metrics.widthPixels / share;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line.getLayoutParams();
        lp.width = tabLineLength;
        line.setLayoutParams(lp);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        informationPagerAdapter = new InformationPagerAdapter(this.getSupportFragmentManager(),
                view_type, tutor_status);
        viewPager.setAdapter(informationPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // MessageUtil receives the badge views and returns the count, which is then applied to the
        // same views here.
        count = MessageUtil.getMsgCount(context, message_count_text, msg_count_circle);//显示消息气泡
        if (count != 0) {
            msg_count_circle.setVisibility(View.VISIBLE);
            message_count_text.setText(count + "");
        } else {
            msg_count_circle.setVisibility(View.GONE);
        }
        // A fresh receiver is registered on every resume and unregistered in onPause, so only one
        // is active while the screen is in the foreground.
        IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
        receiver = new MyReceiver();
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InformationActivity.this.finish();
        InformationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 广播接收器
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast adds one regardless of the intent's contents and updates only the
            // title-bar badge.
            count = count + 1;
            if (count != 0) {
                msg_count_circle.setVisibility(View.VISIBLE);
                message_count_text.setText(count + "");
            }
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg0 is the left page of the scroll and arg1 the fraction scrolled. For example,
            // with a 540 px line at currIndex 0, arg1 0.5 gives 270. Moving back from page 1 with
            // arg0 0 and arg1 0.7 gives 540 - 0.3 × 540 = 378.
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
            if (currIndex == arg0) {
                lineParams.leftMargin = (int) (currIndex * line.getWidth() + line.getWidth() * arg1);
            } else if (currIndex > arg0) {
                lineParams.leftMargin = (int) (currIndex * line.getWidth() - (1 - arg1) * line.getWidth());
            }
            line.setLayoutParams(lineParams);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Resets the visible tabs (2, or 3 for view_type 6) to the normal colour, then
            // highlights the selected one.
            currIndex = arg0;
            int share = 2;
            if (view_type == 6) {
                share = 3;
            }
            for (int k = 0; k < share; k++) {
                button[k].setTextColor(Color.parseColor("#333333"));
            }
            button[currIndex].setTextColor(Color.parseColor("#ce3a46"));
        }
    }
}
