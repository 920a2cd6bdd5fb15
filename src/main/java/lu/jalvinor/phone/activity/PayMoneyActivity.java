/*
 * Loads one application's tutor, price and payment state from the server on every onResume and
 * fills the views from it. The pay button starts a WeChat payment using the price that load
 * stored. Because the load repeats on each resume, coming back from WeChat runs it again. If the
 * application is still unpaid and its id is kept in the preferences, confirmPay then runs.
 */
package lu.jalvinor.phone.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.WeiXinPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付辅导费: what the application (extra "applyId") costs, and the WeChat payment of it. Back from
 * WeChat, a payment started for this application (prefs "money") is confirmed with the server.
 */
public class PayMoneyActivity extends BaseActivity {

    private TextView pay_tutor_text, pay_money_text, pay_state_text;
    private Button pay_btn;
    private ZProgressHUD progressHUD;
    private int applyId, price;

    @Override
    protected int setContentView() {
        return R.layout.activity_pay_money;
    }

    @Override
    protected String setTitle() {
        return "支付辅导费";
    }

    @Override
    protected void findView() {
        pay_tutor_text = (TextView) findViewById(R.id.pay_tutor_text);
        pay_money_text = (TextView) findViewById(R.id.pay_money_text);
        pay_state_text = (TextView) findViewById(R.id.pay_state_text);
        pay_btn = (Button) findViewById(R.id.pay_btn);
    }

    @Override
    protected void initView() {
        applyId = getIntent().getIntExtra("applyId", 0);
        progressHUD = new ZProgressHUD(context);
        // Stays disabled until getApplyDetail has set price and found the application payable.
        pay_btn.setEnabled(false);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApplyDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.pay_btn:
                progressHUD.show();
                // The HUD shown above is handed to WeiXinPay together with the last loaded price.
                new WeiXinPay(this, price, applyId, progressHUD).pay();
                break;
        }
    }

    private void getApplyDetail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("applyId", applyId + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than 1 leaves every view and the button as they were.
                    if (jsonObject.getInt("code") != 1) {
                        UIToast.showCentral(context, "获取失败");
                        return;
                    }
                    JSONObject obj = jsonObject.getJSONObject("result");
                    price = obj.getInt("price");
                    boolean paid = obj.getBoolean("paid");
                    pay_tutor_text.setText("导师：" + obj.getString("tutor_name"));
                    // price counts hundredths, so 1234 shows as ¥12.34 and 5 as ¥0.05.
                    pay_money_text.setText(String.format("¥%d.%02d", price / 100, price % 100));
                    pay_state_text.setText(paid ? "已支付" : obj.getInt("status") == 3 ? "未支付" : "导师接受申请后方可支付");
                    // Payment is possible only while the application is unpaid and its status is
                    // 3. Any other unpaid status shows the waiting-for-tutor text.
                    pay_btn.setEnabled(!paid && obj.getInt("status") == 3);
                    // The preference is read in mode 0, which is private. A matching id together
                    // with an unpaid result triggers the server check.
                    if (!paid && getSharedPreferences("money", 0).getInt("applyId", 0) == applyId) {
                        confirmPay();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/tutor/getApplyDetail", map);
    }

    /** Asks the server whether WeChat has the kept payment of this application as paid. */
    private void confirmPay() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("applyId", applyId + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    // Only code 1 changes the screen. Any other answer leaves the unpaid state
                    // shown.
                    if (new JSONObject(result).getInt("code") == 1) {
                        UIToast.showCentral(context, "支付成功");
                        pay_state_text.setText("已支付");
                        pay_btn.setEnabled(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/pay/confirmPay", map);
    }
}
