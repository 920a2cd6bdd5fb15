/*
 * Shows the current address from the "email" extra, checks the typed address against a simple
 * pattern, and posts it to /userApp/bindEmail through YLRequest. On code 1 the new address goes
 * back to the caller and the screen closes; otherwise the server's msg is shown, and a response
 * that is not JSON, including the empty string YLRequest gives on failure, shows a generic failure
 * toast.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;

/**
 * 绑定或更换邮箱，绑定后也可以用邮箱登录。成功后带 "email" 返回 RESULT_OK。
 */
public class BoundEmailActivity extends BaseActivity {

    private TextView currentText;
    private EditText emailET;

    @Override
    protected int setContentView() {
        return R.layout.activity_bound_email;
    }

    @Override
    protected String setTitle() {
        return "绑定邮箱";
    }

    @Override
    protected void findView() {
        currentText = (TextView) findViewById(R.id.bound_current_text);
        emailET = (EditText) findViewById(R.id.bound_email_edit);
    }

    @Override
    protected void initView() {
        // A missing or empty extra is shown as not bound.
        String email = getIntent().getStringExtra("email");
        currentText.setText("当前邮箱：" + (TextUtils.isEmpty(email) ? "未绑定" : email));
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
            case R.id.bound_email_btn:
                bind();
                break;
        }
    }

    private void bind() {
        final String email = emailET.getText().toString().trim();
        // Requires word characters, '.', '+' or '-' before '@', then a domain with at least one
        // dot, so a domain with no dot is rejected before any request is sent.
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            UIToast.showCentral(context, "邮箱格式不正确");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", email);
        // context is BaseActivity's static field, which onCreate and onResume set to this screen.
        new YLRequest(this) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when code is missing, which ends in the generic
                    // failure toast.
                    if (jsonObject.getInt("code") == 1) {
                        UIToast.showCentral(context, "绑定成功");
                        Intent intent = new Intent();
                        intent.putExtra("email", email);
                        setResult(RESULT_OK, intent);
                        // setResult comes before finish() so the caller receives the new address.
                        finish();
                    } else {
                        UIToast.showCentral(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    UIToast.showCentral(context, "绑定失败");
                }
            }
        }.postNoDialog("/userApp/bindEmail", map);
    }
}
