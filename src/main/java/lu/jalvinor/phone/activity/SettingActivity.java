/*
 * Drives the settings screen: it mirrors the stored Wi-Fi and push flags into two switches, shows
 * the app version and cache size, and routes taps to login, account, feedback, about, market,
 * update-check and cache-clearing actions. findView must run before initView and setListener,
 * since both use the bound widgets. WifiKeeper and PushKeeper each hold a member flag where 0
 * means unset, 1 on and -1 off, and the switches, row taps and server callbacks all read or write
 * it. The exit button's label doubles as the login state that onClick checks, and onResume keeps
 * it current.
 */
package lu.jalvinor.phone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.download.FileUtils;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.SwitchButton;
import lu.jalvinor.phone.view.UIDialog;

import org.json.JSONObject;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity {

    private TextView setting_wifi;
    private TextView setting_accept;
    /**
     * cacheSize shows the formatted cache size, while settingClearCache is the tappable row that
     * opens the clear-cache dialog.
     */
    private TextView cacheSize, settingClearCache;
    private TextView setting_check_update;
    private Button setting_user_name;
    private Button setting_face_back;
    private Button about_yunlu;
    private SwitchButton switchbutton_wifi;
    private SwitchButton switchbutton_accept;
    private ImageLoader imageLoader;
    private TextView version_tv;
    /**
     * The text of exit is set in onResume and compared in onClick to decide between logging in and
     * logging out.
     */
    private Button exit, user_message_btn, account_admin_btn;

    @Override
    protected int setContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected String setTitle() {
        return "设置";
    }

    @Override
    protected void findView() {
        setting_wifi = (TextView) findViewById(R.id.text_setting_wifi);
        setting_accept = (TextView) findViewById(R.id.text_setting_accept);
        cacheSize = (TextView) findViewById(R.id.setting_clear_cache_size);
        settingClearCache = (TextView) findViewById(R.id.setting_clear_cache);
        setting_check_update = (TextView) findViewById(R.id.setting_check_update);
        setting_user_name = (Button) findViewById(R.id.setting_user_name);
        setting_face_back = (Button) findViewById(R.id.setting_face_back);
        about_yunlu = (Button) findViewById(R.id.about_yunlu);
        switchbutton_wifi = (SwitchButton) findViewById(R.id.switch_wifi);
        switchbutton_accept = (SwitchButton) findViewById(R.id.switch_accept);
        version_tv = (TextView) findViewById(R.id.version_tv);
        exit = (Button) findViewById(R.id.exit);
        user_message_btn = (Button) findViewById(R.id.user_message_btn);
        account_admin_btn = (Button) findViewById(R.id.account_admin_btn);
    }

    @Override
    protected void initView() {
        //整个列表默认一开始是选中状态
        if (WifiKeeper.getMember() == 0) {
            // A 0 flag means the value was never set, so it is promoted to 1 and persisted, and a
            // first launch shows the switch on.
            WifiKeeper.setMember(1);
            WifiKeeper.getInstance().write();

        }
        //wifi
        switchbutton_wifi.setChecked(WifiKeeper.getMember() == 1);
        //推送
        if (PushKeeper.getMember() == 0) {
            PushKeeper.setMember(1);
            PushKeeper.getInstance().write();
        }
        switchbutton_accept.setChecked(PushKeeper.getMember() == 1);
        /**
         * 获取版本号
         */
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 requests no extra package details; only versionName is read.
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        version_tv.setText(version);

        // Kept for clearCache, which clears this loader's disk cache.
        imageLoader = ImageLoader.getInstance();

        setCacheSize();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is set on every resume, so returning from LoginActivity or finishing a logout
        // refreshes it.
        if (LoginKeeper.getInstance().isLogin()) {
            exit.setText("退出登录");
        } else {
            exit.setText("立即登录");

        }
        // Re-syncs the push switch with PushKeeper, which the request callbacks write
        // independently of the switch.
        if (PushKeeper.getMember() == 1) {//打开推送
            if (!switchbutton_accept.isChecked()) {
                switchbutton_accept.toggle();
            }
        } else if (switchbutton_accept.isChecked()) {
            switchbutton_accept.toggle();

        }
    }

    @Override
    protected void setListener() {
        settingClearCache.setOnClickListener(listener);
        setting_check_update.setOnClickListener(listener);
        setting_wifi.setOnClickListener(listener);
        setting_accept.setOnClickListener(listener);
        setting_face_back.setOnClickListener(listener);
        findViewById(R.id.to_market_ll).setOnClickListener(listener);
        about_yunlu.setOnClickListener(listener);
        switchbutton_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only 1 or -1 is written here, never 0, so initView will not reset the user's
                // choice to on.
                if (isChecked) {
                    WifiKeeper.setMember(1);
                } else {
                    WifiKeeper.setMember(-1);
                }
                WifiKeeper.getInstance().write();
            }
        });
        // The push switch goes through `pushSwitchListener`, which requires login before push can be turned
        // on.
        switchbutton_accept.setOnCheckedChangeListener(pushSwitchListener);
        user_message_btn.setOnClickListener(listener);
        account_admin_btn.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // With no connection, neither login nor logout goes ahead.
            case R.id.exit:
                if (NetworkAvailable.isNetworkAvailable(context) == 0) {
                    UIToast.showCentral(context, "网络未连接");
                    return;
                }
                // The branch depends on the exact label string set in onResume, so both places
                // must change together.
                if (exit.getText().toString().equals("立即登录")) {//登录
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                } else {//退出账号
                    UIDialog.Builder builder = new UIDialog.Builder(this);
                    builder.setTitle("确定要退出登录吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // exit() only sends the logout request; the local login state is
                            // cleared later, in that request's callback.
                            exit();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Any exception thrown while showing the dialog is swallowed, so the tap
                    // simply does nothing.
                    try {
                        builder.create().show();

                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the row taps wired in setListener. The intent created at the top is only used by the
     * feedback and about cases; the other cases build their own.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                // Logged-in users open their profile with a sideways slide; others get
                // LoginActivity sliding up from the bottom.
                case R.id.user_message_btn://用户信息
                    boolean isLogin = LoginKeeper.getInstance().isLogin();
                    if (isLogin) {//已登陆
                        Intent intent1 = new Intent(context, UserMessageActivity.class);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {//未登录，去登陆
                        Intent intent1 = new Intent(context, LoginActivity.class);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                case R.id.account_admin_btn://帐号管理
                    boolean isLogin1 = LoginKeeper.getInstance().isLogin();
                    if (isLogin1) {//已登陆
                        Intent intent1 = new Intent(context, AccountAdminActivity.class);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {//未登录，去登陆
                        Intent intent1 = new Intent(context, LoginActivity.class);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                case R.id.setting_clear_cache:
                    UIDialog.Builder builder = new UIDialog.Builder(SettingActivity.this);
                    builder.setTitle("确定要清除应用缓存吗？\n（该操作会删除所有缓存课程）");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before clearCache runs its deletions on this
                            // thread.
                            clearCache();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                case R.id.text_setting_wifi:
                    // Tapping the label toggles the switch, then writes the same 1/-1 mapping as
                    // the switch's own listener.
                    switchbutton_wifi.toggle();
                    boolean isChecked = switchbutton_wifi.isChecked();
                    if (isChecked) {
                        WifiKeeper.setMember(1);
                    } else {
                        WifiKeeper.setMember(-1);
                    }
                    WifiKeeper.getInstance().write();
                    break;
                case R.id.text_setting_accept:
                    // The switch is toggled first and its new state decides the action. Example:
                    // the switch is off and the user is logged out; toggle makes it on, isPush is
                    // true, login fails, a toast shows, and the second toggle puts it back off.
                    switchbutton_accept.toggle();
                    boolean isPush = switchbutton_accept.isChecked();
                    if (isPush) {
                        //登陆后才能有
                        boolean login = LoginKeeper.getInstance().isLogin();
                        if (!login) {
                            UIToast.showCentral(context, "登录后方可修改");
                            switchbutton_accept.toggle();
                            return;
                        }
                        saveChannelId();


                    } else {

                        // Unlike pushSwitchListener, this path also requires login before push can
                        // be turned off.
                        boolean login = LoginKeeper.getInstance().isLogin();
                        if (!login) {
                            UIToast.showCentral(context, "登录后方可修改");
                            switchbutton_accept.toggle();
                            return;
                        }

                        // The disable request carries no parameters. The flag becomes -1 only in
                        // the callback, so the switch and the stored flag can differ until the
                        // request finishes.
                        Map<String, String> map = new HashMap<>();

                        new YLRequest(context) {
                            @Override
                            public void onFinish(String result) {
                                PushKeeper.setMember(-1);
                                PushKeeper.getInstance().write();
                            }
                        }.postNoDialog("/userApp/disableUsrDevice", map);
                    }
                    break;
                case R.id.setting_check_update:
                    // A return of 0 from isNetworkAvailable means no connection, as in the exit
                    // case. checkUpdate below still runs whether or not a connection exists.
                    if (NetworkAvailable.isNetworkAvailable(context) != 0) {
                        UmengUpdateAgent.forceUpdate(context);
                    } else {
                        UIToast.showCentral(context, "请检查网络连接！");
                    }

                    checkUpdate();
                    break;
                case R.id.to_market_ll:
                    Intent i = getMarketIntent(context);
                    // judgeMarket returns true when nothing can handle the intent, hence the
                    // negation. The catch covers startActivity failing even after an activity was
                    // resolved.
                    boolean noMarket = judgeMarket(context, i);
                    if (!noMarket)
                        try {
                            startActivity(i);
                        } catch (Exception e) {
                            UIToast.show(context, "您的手机未安装应用市场!");
                        }
                    else {
                        UIToast.show(context, "您的手机未安装应用市场!");
                    }
                    break;
                case R.id.setting_face_back:
                    intent.setClass(context, FaceBackActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.about_yunlu:
                    intent.setClass(context, AboutMeActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 退出账号
     */
    private void exit() {
        // The logout request posts with no parameters. Once it finishes, the callback drops the
        // stored login and calls onResume to refresh the exit label and the push switch.
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                LoginKeeper.getInstance().remove();
                SettingActivity.this.onResume();
            }
        }.postNoDialog("/userApp/user_logout", null);
    }



    /**
     * Turning push on here requires login, while turning it off sends the disable request without
     * any login check.
     */
    CompoundButton.OnCheckedChangeListener pushSwitchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                //登录后才能有
                boolean login = LoginKeeper.getInstance().isLogin();
                if (!login) {
                    UIToast.showCentral(context, "登录后方可修改");
                    // Toggling back undoes the user's change, so the switch stays off while logged
                    // out.
                    switchbutton_accept.toggle();
                    return;
                }
                saveChannelId();
            } else {
                Map<String, String> map = new HashMap<>();

                new YLRequest(context) {
                    @Override
                    public void onFinish(String result) {
                        PushKeeper.setMember(-1);
                        PushKeeper.getInstance().write();
                    }
                }.postNoDialog("/userApp/disableUsrDevice", map);

            }
        }
    };

    /**
     * 从SharedPreferences中获取channelId，上传服务器
     */
    private void saveChannelId() {
        // The channelId is read from the "baidupush" preferences. If it is missing or empty, no
        // request is sent and PushKeeper keeps its old value, even though the switch now shows on.
        SharedPreferences preferences = getSharedPreferences("baidupush", Context.MODE_PRIVATE);
        String channelId = preferences.getString("channelId", "");
        if (!TextUtils.isEmpty(channelId)) {//之前存入了channelid;
            Map<String, String> map = new HashMap<>();
            map.put("channelId", channelId);
            // deviceType is sent as a fixed value alongside the channelId.
            map.put("deviceType", "3");
            new YLRequest(context) {
                @Override
                public void onFinish(String result) {
                    // The flag becomes 1 only after the server call finishes, not when the switch
                    // is flipped.
                    PushKeeper.setMember(1);
                    PushKeeper.getInstance().write();
                }
            }.postNoDialog("/userApp/setDeviceInfo", map);
        }
    }

    public void checkUpdate() {
        // A new HUD is created on every call and stays on screen until the request callback
        // dismisses it.
        final ZProgressHUD progressHUD = new ZProgressHUD(context);
        if (!progressHUD.isShowing()) {
            progressHUD.show();
        }
        Map<String, String> map = new HashMap<>();
        map.put("app_type", "1");
        new YLRequest(this) {
            @Override
            public void onFinish(String result) {
                if (progressHUD.isShowing()) progressHUD.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //获取app版本号
                    PackageManager manager = SettingActivity.this.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(SettingActivity.this.getPackageName(), 0);
                    String version = info.versionName;
                    // A toast appears only when code is 1 and the server version equals the
                    // installed versionName. Every other outcome is silent, and parse or lookup
                    // errors are caught and logged.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        String get_version = resultObj.getString("version");
                        if (get_version.equals(version)) {
                            UIToast.showCentral(context, "已是最新版本");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.postNoDialog("/userApp/checkUpdate", map);

    }

    // 应用市场

    public static Intent getMarketIntent(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void startMarket(Context context, String urlStr) {
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
        // is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 没有可处理该Intent的应用时返回true
     */
    public static boolean judgeMarket(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // A null or empty match list counts as no market, so the method returns true in both
        // cases.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        return activities == null || activities.size() <= 0;
    }

    /**
     * 清除缓存
     */
    private void clearCache() {

        // The image loader's disk cache is cleared first, then the app's own directories and
        // database are removed.
        imageLoader.clearDiskCache();

        // The app cache directory, the external cache directory and video.db are each deleted only
        // if their path is non-null. This matches the dialog's warning that cached courses are
        // removed. The directories are emptied first, as delete fails on a non-empty one.
        File file = getCacheDir();

        if (file != null) {
            FileUtils.deleteFile(file);
            if (file.delete()) {
                file.deleteOnExit();
            }
        }

        file = getExternalCacheDir();

        if (file != null) {
            FileUtils.deleteFile(file);
            if (file.delete()) {
                file.deleteOnExit();
            }
        }

        // video.db is a single file, so it is deleted directly without emptying anything first.
        file = getDatabasePath("video.db");

        if (file != null)
            if (file.delete()) {
                file.deleteOnExit();
            }

        // The FileUtils cache is cleared before setCacheSize re-reads the total, so the label
        // shows the size after clearing.
        FileUtils.clearCache();

        setCacheSize();
        UIToast.show(context, "清除成功");
    }

    /**
     * 设置缓存大小
     */
    private void setCacheSize() {
        // The displayed figure is whatever FileUtils.getTotalSpace reports. Zero is written
        // literally as "0B", and any other value goes through formatDataSize.
        long size = FileUtils.getTotalSpace();
        if (size == 0) {
            cacheSize.setText("0B");
        } else
            cacheSize.setText(lu.jalvinor.lib.util.Math.formatDataSize(size));
    }

    @Override
    public void onBackPressed() {
        // The slide-right transition after finish matches the one used by the left_button case in
        // onClick.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
