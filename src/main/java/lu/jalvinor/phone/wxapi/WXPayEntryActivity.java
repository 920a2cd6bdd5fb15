/*
 * Shows the outcome of a WeChat payment returned through the SDK and lets the user retry or go
 * back to the payment screen. onCreate builds the views, creates the API handle and passes the
 * launching intent to it, then reads the last amount and apply id from the "money" preferences.
 * onNewIntent sends later intents through the same handler. onResp switches between the success
 * and error panels, and the button listener uses the stored amount and id to start a new payment
 * or reopen PayMoneyActivity.
 */
package lu.jalvinor.phone.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.PayMoneyActivity;
import lu.jalvinor.phone.util.WeiXinPay;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private LinearLayout pay_success_layout;
    private LinearLayout pay_error_layout;
    private Button pay_success_btn;
    private Button pay_cancel_btn;
    private Button pay_again_btn;
    
    
    /**
     * Zero means no amount was stored, and the retry button then does nothing.
     */
    private int lastMoney = 0;
    private int applyId = 0;
    private ZProgressHUD progressHUD;
    
    // 支付结果按钮事件
  	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pay_success_btn:
				finish();
				break;
			case R.id.pay_cancel_btn:
				// Reopens the payment screen for the same applyId and closes this result screen.
				Intent intent = new Intent(WXPayEntryActivity.this, PayMoneyActivity.class);
				intent.putExtra("applyId", applyId);
				startActivity(intent);
				finish();
				break;
			case R.id.pay_again_btn:
				if(lastMoney!=0){
					// The check keeps a repeated tap from calling show on a HUD that is already
					// visible; the HUD is then handed to WeiXinPay.
					if(!progressHUD.isShowing()) progressHUD.show();
					WeiXinPay weixinPay = new WeiXinPay(WXPayEntryActivity.this, lastMoney, applyId, progressHUD);
					weixinPay.pay();
				}
				break;

			default:
				break;
			}
		}
  		
  	};
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		progressHUD = new ZProgressHUD(this);
		pay_success_layout = (LinearLayout) findViewById(R.id.pay_success_layout);
		pay_error_layout = (LinearLayout) findViewById(R.id.pay_error_layout);
		pay_success_btn = (Button) findViewById(R.id.pay_success_btn);
		pay_cancel_btn = (Button) findViewById(R.id.pay_cancel_btn);
		pay_again_btn = (Button) findViewById(R.id.pay_again_btn);
		
		pay_success_btn.setOnClickListener(listener);
		pay_cancel_btn.setOnClickListener(listener);
		pay_again_btn.setOnClickListener(listener);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
        
        // Both values fall back to 0 when nothing was saved, which leaves retry disabled.
        SharedPreferences preferences = getSharedPreferences("money", Context.MODE_PRIVATE);
        lastMoney = preferences.getInt("money", 0);
        applyId = preferences.getInt("applyId", 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it rather than the launch
		// intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付结果
		if(resp.getType()== 5) {
			// errCode 0 counts as success; every other code shows the error panel instead.
			if (resp.errCode == 0){// 成功
				pay_success_layout.setVisibility(View.VISIBLE);
				pay_error_layout.setVisibility(View.GONE);
				finish();
			}else{// 失败
				pay_success_layout.setVisibility(View.GONE);
				pay_error_layout.setVisibility(View.VISIBLE);
			}
		}
	}

}
