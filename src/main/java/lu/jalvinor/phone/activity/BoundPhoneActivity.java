/*
 * Two requests drive this screen: getCode checks the new number and asks /userApp/sendCode for an
 * SMS, starting a countdown on the code button when the server answers code 1, and bind posts the
 * number and code to /userApp/bindPhone. The countdown runnable reschedules itself every second on
 * the activity's Handler and re-enables the button when recLen reaches zero. Both responses are
 * parsed as JSON, so a failed request, which yields an empty string, ends in a failure toast.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
 * 绑定或更换手机号：新手机号 + 短信验证码。成功后带 "phone" 返回 RESULT_OK。
 * 进入时的 "phone" 是账号管理显示的文字（打码的手机号或"未绑定"）。
 */
public class BoundPhoneActivity extends BaseActivity {

    private TextView currentText;
    private UIEditText phoneET, codeET;
    private Button code_btn;
    /**
     * Created on the UI thread, so the countdown runs there and may change code_btn.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left in the countdown; 60 at rest, and reset to 60 when a countdown ends.
     */
    private int recLen = 60;

    @Override
    protected int setContentView() {
        return R.layout.activity_bound_phone;
    }

    @Override
    protected String setTitle() {
        return "绑定手机";
    }

    @Override
    protected void findView() {
        currentText = (TextView) findViewById(R.id.bound_current_text);
        phoneET = (UIEditText) findViewById(R.id.bound_phone_uet);
        codeET = (UIEditText) findViewById(R.id.bound_code_uet);
        code_btn = (Button) findViewById(R.id.bound_code_btn);
    }

    @Override
    protected void initView() {
        // Shown as given; a missing or empty extra reads as not bound.
        String phone = getIntent().getStringExtra("phone");
        currentText.setText("当前手机号：" + (TextUtils.isEmpty(phone) ? "未绑定" : phone));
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
            case R.id.bound_code_btn:
                getCode();
                break;
            case R.id.bound_phone_btn:
                bind();
                break;
        }
    }

    private void getCode() {
        String phone = phoneET.getText().toString().trim();
        // Accepts exactly 11 digits: a 1, then 3, 5, 7 or 8, then nine more; anything else, spaces
        // inside included, is refused before any request.
        if (!phone.matches("[1][3578]\\d{9}")) {
            UIToast.showCentral(context, "手机号格式不正确");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The number is sent as "username" here, but as "phone" in bind.
        map.put("username", phone);
        map.put("pagecode", "3");
        new YLRequest(this) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        // Starts the countdown at once: the first run drops recLen from 60 to 59
                        // and disables the button.
                        handler.post(runnable);
                        UIToast.showCentral(context, "验证码短信已发送");
                    } else if (jsonObject.getString("msg").equals("phone already exits")) {
                        UIToast.showCentral(context, "该手机号已被绑定");
                    } else {
                        UIToast.showCentral(context, "获取失败");
                    }
                } catch (JSONException e) {
                    UIToast.showCentral(context, "获取失败");
                }
            }
        }.postNoDialog("/userApp/sendCode", map);
    }

    private void bind() {
        final String phone = phoneET.getText().toString().trim();
        String code = codeET.getText().toString().trim();
        // bind checks only that both fields are filled; the number's format is checked in getCode
        // alone.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            UIToast.showCentral(context, "请输入手机号和验证码");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("code", code);
        new YLRequest(this) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        UIToast.showCentral(context, "绑定成功");
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        UIToast.showCentral(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    UIToast.showCentral(context, "绑定失败");
                }
            }
        }.postNoDialog("/userApp/bindPhone", map);
    }

    /**
     * 60 秒后才能重新获取验证码
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            // Trace: with recLen at 2, a run makes it 1, shows "重新发送1" and reschedules itself; the
            // next run makes it 0, re-enables the button, shows "重新发送" and restores 60.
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
