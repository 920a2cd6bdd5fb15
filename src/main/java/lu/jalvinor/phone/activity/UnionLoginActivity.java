/*
 * Binds a phone number to a QQ or WX account whose profile fields arrive as intent extras. The
 * user enters a phone number and asks for an SMS code; a successful reply starts a 60-step
 * countdown on the code button. The shared flag isCountDown tells phoneWatcher not to re-enable
 * the button mid-count. Binding sends the code, phone and profile fields together; on success the
 * returned member is stored through LoginKeeper and the screen finishes with RESULT_OK.
 */
package lu.jalvinor.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联合登录
 */
public class UnionLoginActivity extends BaseActivity {
    private UIEditText usernameET;
    private UIEditText codeET;
    private Button code_btn;
    private Button bound_btn;
    private ImageButton left_button;
    /**
     * True while the countdown runs; set by runnable and read by phoneWatcher.
     */
    private boolean isCountDown = false;

    private String nickName; //用户昵称
    private String sex; //用户性别
    private String img; //头像
    private String openid; //授权用户唯一标识
    private String type; //QQ or WX

    @Override
    protected int setContentView() {
        return R.layout.activity_union_login;
    }

    @Override
    protected String setTitle() {
        return "联合登录";
    }

    @Override
    protected void findView() {
        code_btn = (Button) findViewById(R.id.code_btn);
        usernameET = (UIEditText) findViewById(R.id.username_uet);
        codeET = (UIEditText) findViewById(R.id.code_uet);
        bound_btn = (Button) findViewById(R.id.bound_btn);
        left_button = (ImageButton) findViewById(R.id.left_button);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and the null is then sent as that map
        // value in both requests.
        nickName = intent.getStringExtra("nickName");
        sex = intent.getStringExtra("sex");
        img = intent.getStringExtra("img");
        openid = intent.getStringExtra("openid");
        type = intent.getStringExtra("type");
    }

    @Override
    protected void setListener() {
        code_btn.setOnClickListener(listener);
        bound_btn.setOnClickListener(listener);
        left_button.setOnClickListener(listener);
        usernameET.addTextChangedListener(phoneWatcher);
        codeET.addTextChangedListener(codeWatcher);
    }

    @Override
    public void onClick(View v) {

    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bound_btn:
                    boundPhone();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden after the bind request is started, not after it
                    // returns.
                    if (imm.isActive()){
                        imm.hideSoftInputFromWindow(codeET.getApplicationWindowToken(), 0);
                    }
                    break;
                case R.id.code_btn:
                    // A zero from NetworkAvailable is taken as no connection; the code is
                    // requested only for non-zero values.
                    if (NetworkAvailable.isNetworkAvailable(context) != 0) {
                        getCode();
                    } else {
                        UIToast.showCentral(context, "您的网络不顺畅，无法获取验证码");
                    }
                    break;
                case R.id.left_button:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                    break;
            }
        }
    };

    /**
     * 手机绑定
     */
    private void boundPhone() {
        // A new HUD is made per call, so it is always shown here and dismissed when the reply
        // arrives.
        final ZProgressHUD progressHUD = new ZProgressHUD(context);
        if (!progressHUD.isShowing())
            progressHUD.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", codeET.getText().toString());
        map.put("phone", usernameET.getText().toString());
        map.put("nickName",nickName);
        map.put("sex",sex);
        map.put("img",img);
        map.put("openid",openid);
        map.put("type",type);
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                // The HUD is dismissed before parsing, so a malformed reply that throws
                // JSONException does not leave it on screen.
                if (progressHUD.isShowing())
                    progressHUD.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 1 counts as success; any other code shows the server's msg text.
                    if (jsonObject.getInt("code") == 1) {
                        UIToast.show(context, "绑定成功");
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        MemberBean memberBean = new MemberBean();
                        memberBean.setNick_name(resultObj.getString("nickName"));

                        memberBean.setAvatar_url(resultObj.getString("avatar"));

                        memberBean.setUsr_id(resultObj.getString("id"));
                        memberBean.setEmail(resultObj.getString("email"));
                        memberBean.setRole(resultObj.getString("isTutor"));
                        // The member is set before write so that the write stores the new member.
                        LoginKeeper.setMember(memberBean);
                        LoginKeeper.getInstance().write();
                        // RESULT_OK tells the calling screen that binding succeeded.
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                    } else {
                        UIToast.show(context, jsonObject.get("msg").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/thirdController/bindPhoneForQQorWX", map);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // The phone is trimmed here, so a leading or trailing space does not fail the format
        // check.
        String username = usernameET.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            UIToast.showCentral(context, "手机号不能为空");
        } else {
            // Eleven digits: a 1, then one of 3, 5, 7 or 8, then nine more; "13800000000" passes,
            // while "12800000000" or a ten-digit number fails.
            String telRegex = "[1][3578]\\d{9}";
            if (!username.matches(telRegex)) {
                UIToast.showCentral(context, "手机号格式不正确");
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", username);
                map.put("type", type);
                new YLRequest(this) {
                    @Override
                    public void onFinish(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 1) {
                                // The countdown starts at once. The first run drops recLen from 60
                                // to 59. A chain from an earlier reply is dropped first.
                                handler.removeCallbacks(runnable);
                                handler.post(runnable);
                                UIToast.showCentral(context, "验证码短信已发送");
                            } else {
                                UIToast.showCentral(context, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.postNoDialog("/thirdController/getCodeForQQorWX", map);
            }
        }
    }

    /**
     * Created on the activity's thread, so the countdown steps run there and may touch the button.
     */
    Handler handler = new Handler();
    /**
     * Remaining countdown steps; reset to 60 only when the countdown ends, so a second successful
     * reply mid-count resumes from the current value.
     */
    private int recLen = 60;
    Runnable runnable = new Runnable() {
        // 验证码倒计时
        @Override
        public void run() {
            // Decrement comes first: from 60 the button shows 59, 58 and so on down to 1, then on
            // the next step reaches 0 and is re-enabled, about 59 seconds later.
            recLen--;
            if (recLen > 0) {
                code_btn.setEnabled(false);
                code_btn.setText("重新发送" + recLen);
                isCountDown = true;
                // Each step schedules the next one second later until recLen reaches zero.
                handler.postDelayed(this, 1000);
            } else {
                code_btn.setEnabled(true);
                code_btn.setText("重新发送");
                isCountDown = false;
                recLen = 60;
            }
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // 不在倒计时中时，手机号满11位才可获取验证码
            String username = usernameET.getText().toString();
            // The same length check runs in all three callbacks; beforeTextChanged sees the old
            // text, so the later two callbacks set the final state.
            if (!isCountDown) {
                // Requires at least 11 untrimmed characters; the exact format is checked only in
                // getCode.
                if (username == null || username.equals("")
                        || username.length() < 11) {
                    code_btn.setEnabled(false);
                } else {
                    code_btn.setEnabled(true);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String username = usernameET.getText().toString();
            if (!isCountDown) {
                if (username == null || username.equals("")
                        || username.length() < 11) {
                    code_btn.setEnabled(false);
                } else {
                    code_btn.setEnabled(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String username = usernameET.getText().toString();
            if (!isCountDown) {
                if (username == null || username.equals("")
                        || username.length() < 11) {
                    code_btn.setEnabled(false);
                } else {
                    code_btn.setEnabled(true);
                }
            }
        }
    };

    /**
     * Re-evaluated only on edits to the code field, so clearing the phone field alone leaves the
     * bind button's state as it was.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 手机号和验证码都不能为空
            String username = usernameET.getText().toString();
            // The code is trimmed but the phone is not, so a code of only spaces keeps the bind
            // button disabled.
            String code = codeET.getText().toString().trim();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(code)) {
                bound_btn.setEnabled(false);
            } else {
                bound_btn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onBackPressed() {
        // After the default back handling, the keyboard is hidden using the code field's window
        // token, then the screen finishes with the slide-out animation.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            imm.hideSoftInputFromWindow(codeET.getApplicationWindowToken(), 0);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown step so it cannot touch the button after destruction.
        handler.removeCallbacks(runnable);
    }
}
