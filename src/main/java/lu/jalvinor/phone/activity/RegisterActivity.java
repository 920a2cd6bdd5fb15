/*
 * Registers a new account from a phone number, an SMS verification code and a password, then logs
 * in with the same credentials. The code button sends the number to the server. A success reply
 * starts a one-second countdown on the handler, and that countdown keeps the button disabled.
 * isCountDown is shared with the username watcher so that the watcher does not re-enable the
 * button meanwhile. Two text watchers enable the buttons from the input lengths, and register()
 * repeats stricter checks before posting. A successful registration chains into loginNetWork,
 * which stores the member, may report the push channel id, sets RESULT_OK and closes the screen.
 */
package lu.jalvinor.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class RegisterActivity extends BaseActivity {
	private UIEditText codeET;
	private UIEditText usernameET;
	private UIEditText passwordET;
	private Button code_btn;
	private Button regist_btn;
	private TextView privacy_btn;
	/**
	 * Shown while a registration request is in flight and dismissed in the finally blocks of both
	 * the register and the login replies.
	 */
	private ZProgressHUD progress;
	private int recLen=60;//倒计时60秒
    Handler handler=new Handler();
    private boolean  isCountDown=false;//代表验证码倒计时期间为true 验证码发生期间为false
	
	@Override
	protected int setContentView() {
		return R.layout.activity_register;
	}

	@Override
	protected String setTitle() {
		return "注册";
	}

	@Override
	protected void findView() {
		usernameET = (UIEditText) findViewById(R.id.username_uet);
		codeET = (UIEditText) findViewById(R.id.code_uet);
		passwordET = (UIEditText) findViewById(R.id.password_uet);
		code_btn = (Button) findViewById(R.id.code_btn);
		regist_btn = (Button) findViewById(R.id.register_btn);
		privacy_btn = (TextView) findViewById(R.id.privacy_btn);
		
	}

	@Override
	protected void initView() {
        progress=new ZProgressHUD(context);
	}

	@Override
	protected void setListener() {
		usernameET.addTextChangedListener(usernameWatcher);
		codeET.addTextChangedListener(formWatcher);
		passwordET.addTextChangedListener(formWatcher);
		
		privacy_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,PrivacyInfoActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.code_btn:
			// A return of 0 from the network check is treated as offline; any other value goes on
			// to request a code.
			if (NetworkAvailable.isNetworkAvailable(context)!=0) {
				getCode();
			}else {
				UIToast.showCentral(context, "您的网络不顺畅，无法获取验证码");
			}
			break;
		case R.id.register_btn:
			 register();
			 break;
		default:
			break;
		}

	}

	/**
	 * Validates the trimmed number before any request. It must be exactly 11 digits, start with 1
	 * and have 3, 5, 7 or 8 as the second digit, because matches() tests the whole string. For
	 * example 13812345678 passes, while 12812345678 or any 12-digit number is rejected with a
	 * toast.
	 */
	private void getCode() {
		String username = usernameET.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			UIToast.showCentral(context, "手机号不能为空");
			return;
		}
		String telRegex = "[1][3578]\\d{9}";
		if (!username.matches(telRegex)) {
			UIToast.showCentral(context, "手机号格式不正确");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("pagecode", "1");
		
		new YLRequest(this) {
			@Override
			public void onFinish(String result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					String msg=jsonObject.getString("msg");
					if (code == 1) {
						// The countdown starts only on code 1. The handler was created with the
						// activity, so the runnable runs on the UI thread. A chain from an earlier
						// reply is dropped first, so only one counts down.
						handler.removeCallbacks(runnable);
						handler.post(runnable);
						UIToast.showCentral(context, "验证码短信已发送");
					}else if(msg.equals("phone already exits")){
						UIToast.showCentral(context, "用户已存在");
					}else if (msg.equals("send fail")) {
						UIToast.showCentral(context, "获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}.postNoDialog("/userApp/sendCode", map);

	}
	/**
	 * Checks run in order, first the password and then the code, and each failing check shows a
	 * toast and returns before any request. Only the username is trimmed; the password and the
	 * code go out exactly as typed. The length check comes first, so the pattern only has to
	 * reject whitespace: "abc def" has 7 characters and passes the length test, but it fails
	 * \S{6,16}.
	 */
	private void register() {
		final String username = usernameET.getText().toString().trim();
		final String password = passwordET.getText().toString();
		String code = codeET.getText().toString();
		if (TextUtils.isEmpty(password)) {
			UIToast.showCentral(context, "密码不能为空");
			return;
		}else if (password.length()<6||password.length()>16) {
			UIToast.showCentral(context, "密码必须为6-16位");
			return;
		}else {
			Pattern p = Pattern.compile("^\\S{6,16}$", Pattern.CASE_INSENSITIVE);
	        Matcher m = p.matcher(password);
	        //验证规则
	        if(!m.matches()){
	        	UIToast.showCentral(context, "密码不能含空格");
	            return;
	        }
		}
		if (TextUtils.isEmpty(code)) {
			UIToast.showCentral(context, "验证码不能为空");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		map.put("code", code);
		map.put("uid", "0");
		
		// The finally block below dismisses this dialog once the reply is parsed or fails to
		// parse.
		progress.show();
		new YLRequest(this) {
			@Override
			public void onFinish(String result) {
				if (TextUtils.isEmpty(result)) {
					UIToast.showCentral(context, "注册失败");
				}
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						//友盟统计
						HashMap<String, String> regist_map=new HashMap<String, String>();
						regist_map.put("regist_event", "REGIST");
						MobclickAgent.onEvent(context, "regist_event",regist_map);
						
						UIToast.showCentral(context, "注册成功");
						// Logs in with the username and password just registered; that call
						// finishes the activity if the login succeeds.
						loginNetWork(username, password);
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					} else if (jsonObject.getString("msg").equals("code fail")){
						UIToast.showCentral(context, "注册失败");
					}else if (jsonObject.getString("msg").equals("wrong phone number")) {
							UIToast.showCentral(context, "手机号与验证码不匹配");
					}else {
						UIToast.showCentral(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					progress.dismiss();
				}

			}
		}.postNoDialog("/userApp/user_register", map);

	}
	/**
	 * Enables the register button only when all three fields are non-empty and the trimmed
	 * password has 6 to 16 characters. register() still checks for inner whitespace. This watcher
	 * is attached only to the code and password fields, so editing the username alone does not
	 * re-evaluate it.
	 */
	private TextWatcher formWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String username = usernameET.getText().toString();
			String code = codeET.getText().toString().trim();
			String password = passwordET.getText().toString().trim();
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)&&password.length()>=6&&password.length()<=16) {
				regist_btn.setEnabled(true);
			}else{
				regist_btn.setEnabled(false);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		} 
		@Override 
		public void afterTextChanged(Editable s) {
			
		} 
	};
	/**
	 * All three callbacks apply the same rule: while no countdown runs, the code button is enabled
	 * only for 11 or more characters. beforeTextChanged still sees the old text, so
	 * afterTextChanged makes the final decision. When the 11th digit is typed, the before callback
	 * sees 10 characters and disables the button, then the other two see 11 and enable it.
	 */
	private TextWatcher usernameWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String username = usernameET.getText().toString();
			if (!isCountDown) {
				if (username == null || username.equals("")|| username.length()<11) {
					code_btn.setEnabled(false);
				}  else {
					code_btn.setEnabled(true);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			String username = usernameET.getText().toString();
			if (!isCountDown) {
				if (username == null || username.equals("")|| username.length()<11) {
					code_btn.setEnabled(false);
				}  else {
					code_btn.setEnabled(true);
				}
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String username = usernameET.getText().toString();
			if (!isCountDown) {
				if (username == null || username.equals("")|| username.length()<11) {
					code_btn.setEnabled(false);
				}  else {
					code_btn.setEnabled(true);
				}
			}
		}
	};
	/**
	 * recLen is decremented before it is shown, so the first tick reads 59. Each tick that leaves
	 * recLen above 0 reposts itself 1000 ms later. The tick that takes recLen from 1 to 0, about
	 * 59 seconds after the first, re-enables the button, clears isCountDown and resets recLen to
	 * 60 for the next request.
	 */
	Runnable runnable=new Runnable() {
			
			@Override
			public void run() {
				recLen--;
				if (recLen>0) {
					code_btn.setEnabled(false);
					code_btn.setText("重新发送"+recLen);
					isCountDown=true;
					handler.postDelayed(this, 1000);
				}else {
					code_btn.setEnabled(true);
					code_btn.setText("重新发送");
					isCountDown=false;
					recLen=60;
				}
			}
		};
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(context);
	}
   @Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(context);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so that the countdown stops touching this activity's views once
		// it is destroyed.
		handler.removeCallbacks(runnable);
	}
  /**
   * On code 1, the result object is mapped to MemberBean with Gson, stored through LoginKeeper and
   * then written. Any other code leaves the screen open without a message. setResult(RESULT_OK)
   * comes before finish() so that the caller receives it.
   */
  private void loginNetWork(final String phone,final String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", phone);
		map.put("password", pwd);
	
		new YLRequest(this) {
			@Override
			public void onFinish(String result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						//友盟统计
						HashMap<String, String> login_map=new HashMap<String, String>();
						login_map.put("login_event", "LOGIN");
						MobclickAgent.onEvent(context, "login_event", login_map);
						
						JSONObject resultObject=jsonObject.optJSONObject("result");
						MemberBean memberBean=new Gson().fromJson(resultObject.toString(), MemberBean.class);
						memberBean.setAvatar_url(memberBean.getAvatar_url());
						LoginKeeper.setMember(memberBean);
						LoginKeeper.getInstance().write();
						setResult(RESULT_OK);
						// The push channel id is reported only when PushKeeper.getMember() returns
						// 0 or 1.
						if (PushKeeper.getMember()==0||PushKeeper.getMember()==1) {
							saveChannelId();
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					progress.dismiss();
				}
			}
		}.postNoDialog("/userApp/user_login", map);
	}
  /**
   * Reads channelId from the private baidupush preferences and sends an empty string if none was
   * stored; the reply is ignored.
   */
  private void saveChannelId(){
		SharedPreferences sharedPreferences=getSharedPreferences("baidupush", Context.MODE_PRIVATE);
		String channelId=sharedPreferences.getString("channelId", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("channelId", channelId);
		map.put("deviceType", "3");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				
			}
		}.postNoDialog("/userApp/setDeviceInfo", map);
	}
  
}
