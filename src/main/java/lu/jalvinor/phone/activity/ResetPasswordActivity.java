/*
 * Resets a password in two server calls. getCode checks the phone and asks for an SMS code; on
 * success it starts a one-second countdown that keeps the code button disabled. reset sends the
 * phone, code and new password. recLen and the handler hold the countdown state shared by getCode
 * and the runnable. The two requests judge success differently: code 1 for sending the SMS, code 0
 * for the reset.
 */
package lu.jalvinor.phone.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.view.UIEditText;

/**
 * 忘记密码：用手机号和短信验证码设置新密码
 */
public class ResetPasswordActivity extends BaseActivity {

    private UIEditText phoneET, codeET, passwordET;
    private Button code_btn;
    private Handler handler = new Handler();
    /**
     * Seconds left before another code may be requested. It goes back to 60 when the countdown
     * ends.
     */
    private int recLen = 60;

    @Override
    protected int setContentView() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected String setTitle() {
        return "找回密码";
    }

    @Override
    protected void findView() {
        phoneET = (UIEditText) findViewById(R.id.reset_phone_uet);
        codeET = (UIEditText) findViewById(R.id.reset_code_uet);
        passwordET = (UIEditText) findViewById(R.id.reset_password_uet);
        code_btn = (Button) findViewById(R.id.reset_code_btn);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.reset_code_btn:
                getCode();
                break;
            case R.id.reset_btn:
                reset();
                break;
        }
    }

    private void getCode() {
        String phone = phoneET.getText().toString().trim();
        // Eleven digits, starting with 1 and then 3, 5, 7 or 8: 13812345678 passes, while
        // 12812345678 and 1381234567 fail.
        if (!phone.matches("[1][3578]\\d{9}")) {
            UIToast.showCentral(context, "手机号格式不正确");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", phone);
        map.put("pagecode", "2");
        new YLRequest(this) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // The countdown starts only when the server accepted the request, so a
                        // failed request leaves the button usable.
                        handler.post(runnable);
                        UIToast.showCentral(context, "验证码短信已发送");
                    } else if (jsonObject.getString("msg").equals("phone not registered")) {
                        UIToast.showCentral(context, "该手机号未注册");
                    } else {
                        UIToast.showCentral(context, "获取失败");
                    }
                } catch (JSONException e) {
                    UIToast.showCentral(context, "获取失败");
                }
            }
        }.postNoDialog("/userApp/sendCode", map);
    }

    private void reset() {
        String password = passwordET.getText().toString();
        // Only the length is checked: 6 to 16 characters, untrimmed, so spaces count. Phone and
        // code go to the server unchecked.
        if (password.length() < 6 || password.length() > 16) {
            UIToast.showCentral(context, "密码必须为6-16位");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phoneET.getText().toString().trim());
        map.put("code", codeET.getText().toString().trim());
        map.put("password", password);
        new YLRequest(this) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        UIToast.showCentral(context, "密码重置成功");
                        // The screen closes only on success. Otherwise the server's msg is shown
                        // as it is.
                        finish();
                    } else {
                        UIToast.showCentral(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    UIToast.showCentral(context, "重置失败");
                }
            }
        }.postNoDialog("/userApp/reset_password", map);
    }

    /**
     * 60 秒后才能重新获取验证码
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The decrement comes first, so the first run shows 59 and the last number shown is 1.
            // At 0 the button is enabled and recLen goes back to 60 for the next request.
            recLen--;
            if (recLen > 0) {
                code_btn.setEnabled(false);
                code_btn.setText("重新发送" + recLen);
                handler.postDelayed(this, 1000);
            } else {
                code_btn.setEnabled(true);
                code_btn.setText("重新发送");
                recLen = 60;
            }
        }
    };
}
