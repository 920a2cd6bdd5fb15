/*
 * Shows a two-page trade record screen whose pages come from TradeRecordPagerAdapter, with two tab
 * buttons above a ViewPager and a message badge on the title bar. Page changes restyle the buttons
 * so the current page's button is filled with white text and the other is an outline with red
 * text. The right title button toggles a popup menu with a message entry and a home entry. The
 * shared field count feeds both the title badge and the popup badge. It is reloaded from
 * MessageUtil on each resume and raised by one for each "baidu.lu.yun.messsage.count" broadcast
 * while the screen is resumed.
 */
package lu.jalvinor.phone.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.TradeRecordPagerAdapter;
import lu.jalvinor.phone.util.MessageUtil;

/**
 * 交易记录
 */
public class TradeRecordActivity extends BaseFragmentActivity {
    /**
     * Index 0 is the proxy-account tab and index 1 the cash-account tab, matching ViewPager pages
     * 0 and 1.
     */
    private Button button[] = new Button[2];
    private ViewPager viewPager;
    private TradeRecordPagerAdapter tradeRecordPagerAdapter;
    private RelativeLayout relativeLayout;
    private FrameLayout my_apply_circle;
    private FrameLayout msg_count_circle;
    private TextView message_count_text;
    /**
     * Unread message count shown in both badges; zero hides them.
     */
    private int count = 0;
    private PopupWindow popupWindow;
    private TextView pop_msg_text;
    private MyReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so any view lookup done during base-class
        // creation finds these views.
        setContentView(R.layout.activity_trade_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "交易记录";
    }

    @Override
    protected void findView() {
        button[0] = (Button) findViewById(R.id.proxy_account_btn);
        button[1] = (Button) findViewById(R.id.cash_account_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        relativeLayout = (RelativeLayout) findViewById(R.id.right_btn);
        msg_count_circle = (FrameLayout) findViewById(R.id.msg_count_circle);
        message_count_text = (TextView) findViewById(R.id.message_count_text);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initView() {
        button[0].setTextColor(Color.parseColor("#FFFFFF"));
        Drawable drawableLeft = getResources().getDrawable(
                R.drawable.btn_trade_left);
        // Matches the starting page 0 chosen in initViewPager; only page 0's button gets its
        // filled style here.
        button[0].setBackground(drawableLeft);
        initViewPager();
    }

    @Override
    protected void setListener() {
        relativeLayout.setOnClickListener(listener);
    }

    /**
     * Handles the title's right button and the two entries inside the popup; popup entries act
     * only while the popup is showing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                    break;
                case R.id.right_btn:
                    // Toggle: an open popup is closed, otherwise a new popup is built so its badge
                    // reflects the current count, then shown.
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            creatPop();
                            // Shown at the top-right with an x offset of 25 and a y offset of 150
                            // on KitKat and later, or 110 below it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                popupWindow.showAtLocation((View) findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 150);
                            } else {
                                popupWindow.showAtLocation((View) findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 110);
                            }

                        }
                    } else {
                        creatPop();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            popupWindow.showAtLocation((View) findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 150);
                        } else {
                            popupWindow.showAtLocation((View) findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 110);
                        }

                    }
                    break;
                //点击消息
                case R.id.my_apply_layout:
                    if (popupWindow.isShowing()) {
                        // A logged-in user goes to MessageActivity and this screen closes;
                        // otherwise LoginActivity opens on top and this screen stays.
                        if (LoginKeeper.getInstance().isLogin()) {
                            Intent intent = new Intent(context, MessageActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }
                        popupWindow.dismiss();
                    }
                    break;
                //点击首页
                case R.id.index_btn:
                    if (popupWindow.isShowing()) {
                        Intent intent = new Intent(context, SecondIndexActivity.class);
                        startActivity(intent);
                        finish();
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Tab buttons pick the page directly; the button restyle then happens in onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
            case R.id.proxy_account_btn:
                viewPager.setCurrentItem(0);
                break;
            case R.id.cash_account_btn:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Builds a fresh popup on each call and replaces the popupWindow field, so the badge number is
     * read only at build time.
     */
    private void creatPop(){
        View popupWindow_view = context.getLayoutInflater().inflate(R.layout.popwindow_list, null, false);
        RelativeLayout r_message = (RelativeLayout) popupWindow_view.findViewById(R.id.my_apply_layout);
        TextView t_index = (TextView) popupWindow_view.findViewById(R.id.index_btn);
        FrameLayout my_apply_circle = (FrameLayout) popupWindow_view.findViewById(R.id.my_apply_circle);
        TextView pop_msg_text = (TextView) popupWindow_view.findViewById(R.id.pop_msg_text);
        // With count 3 the popup badge is visible and reads "3"; with count 0 it is hidden.
        if (count != 0) {
            my_apply_circle.setVisibility(View.VISIBLE);
            pop_msg_text.setText("" + count);
        } else {
            my_apply_circle.setVisibility(View.GONE);
        }
        r_message.setOnClickListener(listener);
        t_index.setOnClickListener(listener);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow_view.setFocusableInTouchMode(true);
    }

    private void initViewPager() {
        tradeRecordPagerAdapter = new TradeRecordPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tradeRecordPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onPageSelected(int position) {
            // All four drawables are loaded on every selection, so each button gets a fresh
            // background.
            Drawable drawable_left = getResources().getDrawable(
                    R.drawable.btn_trade_left);
            Drawable drawable_left_empty = getResources().getDrawable(
                    R.drawable.btn_trade_left_empty);
            Drawable drawable_right = getResources().getDrawable(
                    R.drawable.btn_trade_right);
            Drawable drawable_right_empty = getResources().getDrawable(
                    R.drawable.btn_trade_right_empty);
            // Positions other than 0 and 1 leave the buttons unchanged.
            switch (position) {
                case 0:
                    button[0].setTextColor(Color.parseColor("#FFFFFF"));
                    button[0].setBackground(drawable_left);
                    button[1].setTextColor(Color.parseColor("#ce3a46"));
                    button[1].setBackground(drawable_right_empty);
                    break;
                case 1:
                    button[1].setTextColor(Color.parseColor("#FFFFFF"));
                    button[1].setBackground(drawable_right);
                    button[0].setTextColor(Color.parseColor("#ce3a46"));
                    button[0].setBackground(drawable_left_empty);
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Count is reloaded on every resume, replacing anything added by broadcasts earlier.
        count = MessageUtil.getMsgCount(context, message_count_text, msg_count_circle);
        if (count != 0) {
            msg_count_circle.setVisibility(View.VISIBLE);
            message_count_text.setText("" + count);
        } else {
            msg_count_circle.setVisibility(View.GONE);
        }

        IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
        // A new receiver is registered on each resume and unregistered in onPause, so broadcasts
        // are counted only while the screen is resumed.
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
        // Runs the default back handling, then finish and the same slide-out animation as the left
        // button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast adds one, so a count of 3 becomes 4 and the title badge shows "4"; an
            // open popup keeps its old number until rebuilt.
            count++;
            if (count != 0) {
                msg_count_circle.setVisibility(View.VISIBLE);
                message_count_text.setText("" + count);
            }
        }
    }
}
