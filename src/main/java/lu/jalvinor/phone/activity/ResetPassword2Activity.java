/*
 * Lets the user change the login password, or set one when the caller passes isHasPsw as false, in
 * which case the old-password field is hidden. Taps on the back and save buttons go through the
 * listener field. The save path validates the new password locally before saveEditMessage posts it
 * and closes the screen on success.
 */
package lu.jalvinor.phone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword2Activity extends BaseActivity {
	private ImageButton left_button;
	private Button right_button;
	private UIEditText reset_old_password;
	private UIEditText reset_new_password;
	private UIEditText reset_new_password2;
	private boolean isHasPsw;
	@Override
	protected int setContentView() {
		return R.layout.activity_reset_password2;
	}

	@Override
	protected String setTitle() {
		return "修改登录密码";
	}

	@Override
	protected void findView() {
		left_button = (ImageButton) findViewById(R.id.left_button);
		right_button = (Button) findViewById(R.id.right_button);
		reset_old_password=(UIEditText) findViewById(R.id.reset_old_password);
		reset_new_password=(UIEditText) findViewById(R.id.reset_new_password);
		reset_new_password2=(UIEditText) findViewById(R.id.reset_new_password2);
	}

	@Override
	protected void initView() {
		right_button.setText("保存");
		// Defaults to true, so without the extra the old password field is shown and required.
		isHasPsw=getIntent().getBooleanExtra("isHasPsw", true);
		if (!isHasPsw) {
			reset_old_password.setVisibility(View.GONE);
			reset_new_password.setHint("请输入新密码");
		}
	}

	@Override
	protected void setListener() {
		left_button.setOnClickListener(listener);
		right_button.setOnClickListener(listener);
	}
	
	/**
	 * Left empty because both buttons are wired to the listener field instead.
	 */
	@Override
	public void onClick(View v) {
				
	}
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.right_button:
				String new_password=reset_new_password.getText().toString();
				String new_password2=reset_new_password2.getText().toString();
				// Checks stop at the first failure and run in a fixed order: matching entries,
				// length 6 to 16, no whitespace, and then the old password when one is required.
				// The length and pattern checks look only at the first field, which equals the
				// second by that point.
				if (!new_password.equals(new_password2)) {
					UIToast.showCentral(context, "两次输入的新密码不一致");
					return;
				}else if (new_password.length()<6||new_password.length()>16) {
					UIToast.showCentral(context, "密码必须为6-16位");
					return;
				}else {
					Pattern p = Pattern.compile("^\\S{6,16}$", Pattern.CASE_INSENSITIVE);
			        Matcher m = p.matcher(new_password);
			        //验证规则
			        if(!m.matches()){
			        	UIToast.showCentral(context, "密码不能含空格");
			            return;
			        }
				}
				if (isHasPsw&&TextUtils.isEmpty(reset_old_password.getText().toString())) {
					UIToast.showCentral(context, "请输入原密码");
					return;
				}
				saveEditMessage();
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * oldPwd is sent only when an old password exists, and both new entries go out untrimmed. A
	 * reply with code 1 closes the screen; otherwise the toast depends on the exact msg text from
	 * the server.
	 */
	public void 	saveEditMessage(){
		Map<String, String> map = new HashMap<String, String>();
		if (isHasPsw) {
			map.put("oldPwd", reset_old_password.getText().toString());
		}
		map.put("newPwd", reset_new_password.getText().toString());
		map.put("rePwd", reset_new_password2.getText().toString());
		
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code")==1) {
						UIToast.showCentral(context, "修改成功");
						finish();
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}else if (jsonObject.getString("msg").equals("原始密码错误")) {
						UIToast.showCentral(context, "原始密码错误");
					}else {
						UIToast.showCentral(context, "修改失败");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.postNoDialog("/userApp/change_user_password", map);
	}
    /**
     * Applies the same slide-right transition on back as the left button does.
     */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    	overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }
}
