/*
 * Signs the user in with an email and password, or through QQ or WeChat authorization. A text
 * watcher enables the button only for a usable pair. A password login posts the credentials, and
 * on success it stores the member through LoginKeeper, records an analytics event and, depending
 * on PushKeeper, registers the push channel. The QQ path sends the token and openid to the server,
 * which either logs the user in or sends them to the binding screen. The screen also closes when a
 * "back" broadcast arrives, when a child screen returns OK, or when it resumes while logged in.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录只需要邮箱账号和密码，也可以用QQ或微信授权登录
 */
public class LoginActivity extends BaseActivity {

    private UIEditText userNameET, passwordET;
    private Button login_btn;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * These request codes are never checked: onActivityResult closes the screen on any OK result.
     */
    private final int REGISTCODE = 1; //注册
    private final int BOUNDCODE = 2;// 绑定
    private ZProgressHUD progress;
    /**
     * Names the screen that opened login; the back button uses it to choose a menu index.
     */
    private String fromFragment;
    private String mAppid;

    @Override
    protected int setContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected String setTitle() {
        return "登录";
    }

    @Override
    protected void findView() {
        userNameET = (UIEditText) findViewById(R.id.username_uet);
        passwordET = (UIEditText) findViewById(R.id.password_uet);
        login_btn = (Button) findViewById(R.id.login_btn);

    }

    @Override
    protected void initView() {

        // Any "lu.jalvinor.phone.back" broadcast closes this screen. The receiver unregisters itself
        // when it fires.
        myReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lu.jalvinor.phone.back");
        registerReceiver(myReceiver, intentFilter);

        // Opens the "loginUser" preferences and keeps an editor for them.
        mSharedPreferences = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        progress = new ZProgressHUD(context);
        fromFragment = getIntent().getStringExtra("fragment");

    }

    @Override
    protected void setListener() {
        // Both fields share one watcher, so an edit to either field checks both again.
        userNameET.addTextChangedListener(textWatcher);
        passwordET.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String username = userNameET.getText().toString();
            String password = passwordET.getText().toString();
            // The button is enabled only for a non-empty username and a password of 6 to 16
            // characters: a 5-character password disables it, 16 enables it and 17 disables it.
            if (username.equals("") || username == null || password.equals("") || password == null || password.length() < 6 || password.length() > 16) {
                login_btn.setEnabled(false);
            } else {
                login_btn.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button: //返回
                // A missing extra becomes "fragment", which matches none of the four names below,
                // so nothing is broadcast and the screen simply finishes.
                if (TextUtils.isEmpty(fromFragment))
                    fromFragment = "fragment";
                // Each source screen maps to the menu index broadcast on "lu.jalvinor.index.menu":
                // settings 3, cached video 2, all classes 0, my classes 4.
                if (fromFragment.equals("settingfragment")) {
                    Intent intents = new Intent("lu.jalvinor.index.menu");
                    intents.putExtra("menu", 3);
                    sendBroadcast(intents);
                }
                if (fromFragment.equals("cachevideofragment")) {
                    Intent intents = new Intent("lu.jalvinor.index.menu");
                    intents.putExtra("menu", 2);
                    sendBroadcast(intents);
                }
                if (fromFragment.equals("allclassfragment")) {
                    Intent intents = new Intent("lu.jalvinor.index.menu");
                    intents.putExtra("menu", 0);
                    sendBroadcast(intents);
                }
                if (fromFragment.equals("myclassfragment")) {
                    Intent intents = new Intent("lu.jalvinor.index.menu");
                    intents.putExtra("menu", 4);
                    sendBroadcast(intents);
                }

                finish();

                break;
            case R.id.right_button: // 注册
                // Both fields are cleared before the register screen opens.
                userNameET.setText("");
                passwordET.setText("");
                Intent intent = new Intent(context, RegisterActivity.class);
                // Started for a result so that an OK result from registration closes this screen
                // too.
                startActivityForResult(intent, REGISTCODE);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.re_password: // 忘记密码
                Intent intent1 = new Intent(context, ResetPasswordActivity.class);
                startActivity(intent1);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.login_btn: // 登录

                // A result of 0 is treated as no network, and no request is made.
                if (NetworkAvailable.isNetworkAvailable(context) != 0) {
                    // Any stored login is removed before a new attempt; the QQ and WeChat paths do
                    // the same.
                    if (LoginKeeper.getInstance().getCookie() != null) {
                        LoginKeeper.getInstance().remove();
                    }
                    loginNetWork();
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }

                break;
            case R.id.login_qq:// qq授权登录

                if (LoginKeeper.getInstance().getCookie() != null) {
                    LoginKeeper.getInstance().remove();
                }
                mAppid = "YOUR_QQ_APP_ID";
                mTencent = Tencent.createInstance(mAppid, context);
                mTencent.login(context, "all", new BaseUiListener());

                break;
            case R.id.login_weixin:// 微信授权登录
                if (LoginKeeper.getInstance().getCookie() != null) {
                	LoginKeeper.getInstance().remove();
                }

                if (mWeixinAPI == null) {
                    // The API is created once and then reused on later taps.
                    mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                }

                // If WeChat is not installed, the tap does nothing and shows no message.
                if (mWeixinAPI.isWXAppInstalled()) {
                    mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo";
                    mWeixinAPI.sendReq(req);


                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver may already have unregistered itself, and the IllegalArgumentException
            // that follows is ignored.
            unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException e) {
        }

    }

    /**
     * 关闭时播放向下退出的动画
     */
    @Override
    public void finish() {
        super.finish();
        // Every exit runs through this override, so each one slides out downward; the animation is
        // set after super.finish.
        overridePendingTransition(0, R.anim.out_from_bottom);
    }

    /***
     * 请求网络 post请求
     */
    private void loginNetWork() {
        // The values are trimmed here, but the watcher checked the raw text, so a password of six
        // spaces enables the button and then gets the empty-password message.
        String userNameStr = userNameET.getText().toString().trim();
        String passwordStr = passwordET.getText().toString().trim();

        if (TextUtils.isEmpty(userNameStr)) {
            UIToast.show(context, "邮箱不能为空");
        } else if (TextUtils.isEmpty(passwordStr)) {
            UIToast.show(context, "密码不能为空");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", userNameStr);
            map.put("password", passwordStr);

            progress.show();
            new YLRequest(this) {
                @Override
                public void onFinish(String result) {
                    // An empty reply is treated as an unknown user.
                    if (TextUtils.isEmpty(result)) {
                        progress.dismiss();
                        UIToast.showCentral(context, "用户不存在");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");

                            // Only code 1 logs the user in; any other code shows the wrong-account
                            // message. The finally block dismisses the HUD in every case,
                            // including a parse failure.
                            if (code == 1) {
                                Map<String, String> map = new HashMap<String, String>();

                                map.put("login_event", "LOGIN");
                                MobclickAgent.onEvent(context, "login_event", map);

                                UIToast.showCentral(context, "登录成功");
                                // The result object is turned into a MemberBean by Gson through
                                // its JSON text.
                                JSONObject resultObj = jsonObject.optJSONObject("result");

                                //将登录的数据对象设为登录键值对象上

                                MemberBean memberBean = new Gson().fromJson(resultObj.toString(), MemberBean.class);
                                memberBean.setAvatar_url(memberBean.getAvatar_url());
                                // Sets the member statically first and then writes it to storage,
                                // so isLogin holds afterwards.
                                LoginKeeper.setMember(memberBean);
                                LoginKeeper.getInstance().write();
                                // RESULT_OK tells the caller that login succeeded.
                                setResult(RESULT_OK);

                                // The channel ID is sent only when PushKeeper's value is 0 or 1.
                                if (PushKeeper.getMember() == 0 || PushKeeper.getMember() == 1)
                                    saveChannelId();
                                finish();
                            } else {
                                UIToast.showCentral(context, "账号或密码错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UIToast.showCentral(context, "服务器数据错误");
                        } finally {
                            progress.dismiss();
                        }
                    }
                }
            }.postNoDialog("/userApp/user_login", map);
        }
    }

    //保存百度推送返回给我们的渠道ID
    private void saveChannelId() {
        SharedPreferences pushShare = getSharedPreferences("baidupush", Context.MODE_PRIVATE);
        // Reads the stored channelId; if it is empty, nothing is sent. The device type is fixed at
        // "3", and the reply is ignored.
        String channelId = pushShare.getString("channelId", "");
        if (!TextUtils.isEmpty(channelId)) {
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("channelId", channelId);
            parames.put("deviceType", "3");

            new YLRequest(context) {

                @Override
                public void onFinish(String result) {
                }
            }.postNoDialog("/userApp/setDeviceInfo", parames);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, from registration or from binding, closes this screen whatever the
        // request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(context);
        // Closes the screen if a login has already been stored, for example by a screen opened
        // from here.
        if (LoginKeeper.getInstance().isLogin()) {
            finish();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    private Tencent mTencent;
    private IWXAPI mWeixinAPI;

    /**
     * qq授权登录回调
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                // Reads the access token from the QQ login response; if it is missing, the
                // exception is printed and no HUD appears.
                final String token = ((JSONObject) o).getString("access_token");

                QQToken qqToken = mTencent.getQQToken();
                final UserInfo info = new UserInfo(context, qqToken);

                // This HUD is dismissed only inside the server reply handler below.
                final ZProgressHUD progressHUD = new ZProgressHUD(context);
                progressHUD.show();

                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        //请求网络

                        Map<String, String> map = new HashMap<>();
                        // The server request carries only the QQ token, the openid and the type
                        // "qq".
                        map.put("token", token);
                        map.put("openid", qqToken.getOpenId());
                        map.put("type", "qq");

                        new YLRequest(context) {
                            @Override
                            public void onFinish(String result) {
                                progressHUD.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.getInt("code");
                                    JSONObject resultObj = new JSONObject();

                                    // Codes 1 and 2 are handled the same way: a member is built
                                    // from nickName, avatar, id, email and isTutor (stored as the
                                    // role), saved, and the screen finishes. Unlike the password
                                    // path, this does not call setResult or send the channel ID.
                                    if (code == 1) {
                                        resultObj = jsonObject.getJSONObject("result");
                                        //将登录的数据对象设为登录键值对象上
                                        MemberBean memberBean = new MemberBean();
                                        memberBean.setNick_name(resultObj.getString("nickName"));
                                        memberBean.setAvatar_url(resultObj.getString("avatar"));
                                        memberBean.setUsr_id(resultObj.getString("id"));
                                        memberBean.setEmail(resultObj.getString("email"));
                                        memberBean.setRole(resultObj.getString("isTutor"));

                                        LoginKeeper.setMember(memberBean);
                                        LoginKeeper.getInstance().write();

                                        finish();

                                    } else if (code == 2) {
                                        resultObj = jsonObject.getJSONObject("result");
                                        //将登录的数据对象设为登录键值对象上
                                        MemberBean memberBean = new MemberBean();
                                        memberBean.setNick_name(resultObj.getString("nickName"));
                                        memberBean.setAvatar_url(resultObj.getString("avatar"));
                                        memberBean.setUsr_id(resultObj.getString("id"));
                                        memberBean.setEmail(resultObj.getString("email"));
                                        memberBean.setRole(resultObj.getString("isTutor"));

                                        LoginKeeper.setMember(memberBean);
                                        LoginKeeper.getInstance().write();

                                        finish();
                                    } else if (code == 3) {
                                        // Code 3 sends the returned profile to UnionLoginActivity
                                        // for binding, and an OK result from there closes this
                                        // screen through onActivityResult.
                                        resultObj = jsonObject.getJSONObject("result");
                                        Intent intent = new Intent(context, UnionLoginActivity.class);
                                        intent.putExtra("nickName", resultObj.getString("nickName"));
                                        intent.putExtra("sex", resultObj.getString("sex"));
                                        intent.putExtra("img", resultObj.getString("img"));
                                        intent.putExtra("openid", resultObj.getString("openid"));
                                        intent.putExtra("type", "qq");
                                        startActivityForResult(intent, BOUNDCODE);

                                    } else {
                                        // Any other code shows the binding-failed message.
                                        UIToast.showCentral(context, "绑定失败");
                                    }



                                } catch (JSONException e) {
                                    // This dismiss repeats the one at the start of onFinish.
                                    progressHUD.dismiss();
                                    e.printStackTrace();
                                }

                            }
                        }.postNoDialog("/thirdController/getQQorWXUserInfo", map);


                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    private MyBroadcastReceiver myReceiver;

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The receiver unregisters itself before finishing, so the unregister in onDestroy
                // then throws and is caught.
                unregisterReceiver(myReceiver);
            } catch (IllegalArgumentException e) {
            }
            finish();
        }
    }

}
