/*
 * Shows which phone, email, QQ and WeChat logins are tied to the signed-in account and lets the
 * user bind, unbind or change them. Every onResume calls getBoundMessage, which posts to the
 * server and rewrites the four status labels. Those labels then decide whether a QQ or WeChat
 * button starts binding or asks to unbind. Unbinding goes through checkPassword, which may call
 * releaseThird, whose reply calls getBoundMessage again. QQ binding returns through
 * BaseUiListener, WeChat binding through the MyReceiver broadcast, and phone and email edits
 * through onActivityResult, while MsgReceiver keeps the unread-message badge current.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.view.UIDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 * 
 */
public class AccountAdminActivity extends BaseActivity
{
	/**
	 * Request code for BoundPhoneActivity; onActivityResult matches it by this name.
	 */
	private final int CODE_PHONE = 3;
	/**
	 * Request code for BoundEmailActivity; onActivityResult matches it by this name.
	 */
	private final int CODE_EMAIL = 4;
	private Button user_phone_btn, user_email_btn, edit_password_btn, bound_qq_btn, bound_weixin_btn;
	private TextView user_phone_text, user_email_text, bound_qq_text, bound_weixin_text;
	/**
	 * Whether the account has a password; starts true and is changed only by checkPassword's
	 * reply, where "nopwd" sets false, "haspwd" sets true and any other msg keeps the old value.
	 */
	private boolean isHasPassword = true;
	private ImageButton left_button; // 返回按钮

	private ZProgressHUD progressHUD;
	private FrameLayout fragment;
	/**
	 * Created on the QQ bind click; BaseUiListener reads its token, so it must exist before a
	 * login result arrives.
	 */
	private Tencent mTencent;
	private String mAppid;
	private IWXAPI mWeixinAPI;
	private RelativeLayout rightBtn;
	private TextView message_count_text;
	/**
	 * Unread count shown on the badge; seeded from MessageUtil in onResume and raised by one for
	 * each MsgReceiver broadcast.
	 */
	private int count = 0;// 消息数量
	private FrameLayout msg_count_layout;
	private MyReceiver receiver;
	private MsgReceiver msgReceiver;

	@Override
	protected int setContentView()
	{
		return R.layout.activity_account_admin;
	}

	@Override
	protected String setTitle()
	{
		return "账号管理";
	}

	@Override
	protected void findView()
	{
		user_phone_btn = (Button) this.findViewById(R.id.user_phone_btn);
		user_email_btn = (Button) this.findViewById(R.id.user_email_btn);
		edit_password_btn = (Button) this.findViewById(R.id.edit_password_btn);
		bound_qq_btn = (Button) this.findViewById(R.id.bound_qq_btn);
		bound_weixin_btn = (Button) this.findViewById(R.id.bound_weixin_btn);
		user_phone_text = (TextView) this.findViewById(R.id.user_phone_text);
		user_email_text = (TextView) this.findViewById(R.id.user_email_text);
		bound_qq_text = (TextView) this.findViewById(R.id.bound_qq_text);
		bound_weixin_text = (TextView) this.findViewById(R.id.bound_weixin_text);
		left_button = (ImageButton) this.findViewById(R.id.left_button);
		progressHUD = new ZProgressHUD(context);
		rightBtn = (RelativeLayout) this.findViewById(R.id.message_layout);
		msg_count_layout = (FrameLayout) this.findViewById(R.id.msg_count_circles);
		message_count_text = (TextView) this.findViewById(R.id.message_count_texts);

	}

	@Override
	protected void initView()
	{
	}

	/**
	 * Refreshes the binding state and the unread count every time the screen returns to the front.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetches the bound state every time the screen comes back, so changes made in the bind
		// screens or by a third-party login show up.
		getBoundMessage();

		count = MessageUtil.getMsgCount(context, message_count_text, msg_count_layout);
		if (count != 0)
		{
			msg_count_layout.setVisibility(View.VISIBLE);
			message_count_text.setText(count + "");
		}
		else
		{
			msg_count_layout.setVisibility(View.GONE);
		}

		// 注册广播：绑定微信结果和消息数量
		try
		{
			// Receivers are registered here and unregistered in onPause, so broadcasts reach this
			// screen only while it is in front; any exception from registering is ignored.
			IntentFilter filter = new IntentFilter("lu.jalvinor.phone.back");
			receiver = new MyReceiver();
			registerReceiver(receiver, filter);

			IntentFilter filters = new IntentFilter("baidu.lu.yun.messsage.count");
			msgReceiver = new MsgReceiver();
			registerReceiver(msgReceiver, filters);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// The receivers are null only if onResume never got as far as creating them.
			if (receiver != null)
			{
				unregisterReceiver(receiver);
			}
			if (msgReceiver != null)
			{
				unregisterReceiver(msgReceiver);
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void setListener()
	{
		user_phone_btn.setOnClickListener(listener);
		user_email_btn.setOnClickListener(listener);
		edit_password_btn.setOnClickListener(listener);
		bound_qq_btn.setOnClickListener(listener);
		bound_weixin_btn.setOnClickListener(listener);
		left_button.setOnClickListener(listener);
		rightBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{// 消息
				// The message list needs a login; otherwise the login screen slides up from the
				// bottom instead.
				if (LoginKeeper.getInstance().isLogin())
				{
					Intent intent = new Intent(context, MessageActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
				}

			}
		});
	}

	View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.user_phone_btn:// 绑定手机
				// Passes the label's current text, either the masked number or "未绑定", to the bind
				// screen; the result comes back in onActivityResult under CODE_PHONE.
				String phone = user_phone_text.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("phone", phone);
				intent.setClass(context, BoundPhoneActivity.class);
				startActivityForResult(intent, CODE_PHONE);
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.user_email_btn:// 绑定邮箱
				String email = user_email_text.getText().toString();
				Intent intent1 = new Intent();
				intent1.putExtra("email", email);
				intent1.setClass(context, BoundEmailActivity.class);
				startActivityForResult(intent1, CODE_EMAIL);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.edit_password_btn:// 验证用户是否设置过密码
				// true opens the password screen instead of unbinding, so the type and dialog
				// arguments are not used on this path.
				checkPassword(true, "", null);
				break;
			case R.id.bound_qq_btn:
				// The label set by getBoundMessage decides the branch: "未绑定" starts a QQ login,
				// and any other text asks to confirm unbinding.
				if (bound_qq_text.getText().toString().equals("未绑定"))
				{
					mAppid = "YOUR_QQ_APP_ID";
					mTencent = Tencent.createInstance(mAppid, context);
					mTencent.login(context, "all", new BaseUiListener());
				}
				else
				{
					UIDialog.Builder builder = new UIDialog.Builder(AccountAdminActivity.this);
					builder.setTitle("确定要解除绑定？");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Unbinding first asks the server whether a password exists;
							// checkPassword then decides whether releaseThird runs and closes this
							// dialog.
							checkPassword(false, "qq", dialog);
						}
					});

					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					builder.create().show();
				}

				break;
			case R.id.bound_weixin_btn:
				if (bound_weixin_text.getText().toString().equals("未绑定"))
				{
					if (mWeixinAPI == null)
					{
						mWeixinAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
					}
					// If the WeChat app is not installed, the click does nothing.
					if (mWeixinAPI.isWXAppInstalled())
					{
						// 将该app注册到微信
						mWeixinAPI.registerApp("YOUR_WX_APP_ID");
						final SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						// The result comes back as a "lu.jalvinor.phone.back" broadcast, which
						// MyReceiver handles.
						req.state = "wechat_sdk_demo";
						mWeixinAPI.sendReq(req);
					}
				}
				else
				{
					UIDialog.Builder builder = new UIDialog.Builder(AccountAdminActivity.this);
					builder.setTitle("确定要解除绑定？");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							checkPassword(false, "wx", dialog);
						}
					});

					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
				break;
			case R.id.left_button:
				AccountAdminActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view)
	{
	}

	/**
	 * 获取账户绑定信息
	 */
	public void getBoundMessage()
	{
		// The HUD is shown only if it is not already up, and the reply dismisses it.
		if (!progressHUD.isShowing())
		{
			progressHUD.show();
		}

		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context)
		{

			@Override
			public void onFinish(String result)
			{
				progressHUD.dismiss();
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Only code 1 updates the labels; any other code leaves them as they were, and
					// a JSON error is only printed.
					if (code == 1)
					{
						JSONObject resultObj = jsonObject.getJSONObject("result");

						String phone = "";
						try
						{
							// Phone and email are optional: a missing key leaves the string empty,
							// which shows "未绑定".
							phone = resultObj.getString("phone");
						}
						catch (Exception e)
						{

						}
						String email = "";
						try
						{
							email = resultObj.getString("email");
						}
						catch (Exception e)
						{

						}

						// Both flags are required; a missing key throws JSONException before any
						// label is set, so all four labels keep their old text.
						boolean isBoundQQ = resultObj.getBoolean("hasBindQQ");
						boolean isBoundWX = resultObj.getBoolean("hasBindWX");

						if (isBoundQQ)
						{
							bound_qq_text.setText("已绑定");
						}
						else
						{
							bound_qq_text.setText("未绑定");
						}

						if (isBoundWX)
						{
							bound_weixin_text.setText("已绑定");
						}
						else
						{
							bound_weixin_text.setText("未绑定");
						}

						if (TextUtils.isEmpty(phone))
						{
							user_phone_text.setText("未绑定");
						}
						else
						{
							// Keeps the first three characters and everything from index 7 on, so
							// "13812345678" shows as "138****5678".
							String firstThreeChar = phone.substring(0, 3);
							String endChar = phone.substring(7);
							user_phone_text.setText(firstThreeChar + "****" + endChar);
						}

						if (TextUtils.isEmpty(email))
						{
							user_email_text.setText("未绑定");
						}
						else
						{
							String charBeforeAt = email.substring(0, email.indexOf("@"));
							int charBeforeAtNumber = charBeforeAt.length();

							if (charBeforeAtNumber == 1)
							{
								charBeforeAt = "*";
							}
							else if (charBeforeAtNumber == 2)
							{
								charBeforeAt = charBeforeAt.substring(0, 1) + "*";
							}
							else
							{
								charBeforeAt = charBeforeAt.substring(0, 2);

								int starNum = charBeforeAtNumber - 2;
								for (int starCount = 0; starCount < starNum; starCount++)
								{
									charBeforeAt = charBeforeAt + "*";
								}
							}

							// charBeforeAtNumber equals the index of "@", so this keeps the "@"
							// and the domain as they are.
							String charAfterAt = email.substring(charBeforeAtNumber);
							user_email_text.setText(charBeforeAt + charAfterAt);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}.postNoDialog("/userApp/accountManage", map);

	}

	// 验证是否设置过密码
	private void checkPassword(final boolean isEditPsw, final String type, final DialogInterface dialog)
	{
		// Asks /userApp/hasPwd whether the account has a password. With isEditPsw true it opens
		// ResetPassword2Activity with that flag; otherwise type "qq" or "wx" names the binding to
		// remove and dialog is the confirm dialog to close.
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context)
		{

			@Override
			public void onFinish(String result)
			{
				try
				{
					String msg = new JSONObject(result).getString("msg");
					if (msg.equals("nopwd"))
					{
						isHasPassword = false;
					}
					else if (msg.equals("haspwd"))
					{
						isHasPassword = true;
					}

					if (isEditPsw)
					{
						Intent intent = new Intent(context, ResetPassword2Activity.class);
						intent.putExtra("isHasPsw", isHasPassword);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else
					{
						if (type.equals("qq"))
						{
							// Refuses to unbind QQ when the account has no password and WeChat
							// shows "未绑定"; the WeChat branch below mirrors this with the QQ label.
							if (!isHasPassword && bound_weixin_text.getText().equals("未绑定"))
							{
								dialog.dismiss();
								UIToast.show(context, "解绑失败");
							}
							else
							{
								releaseThird(type, dialog);
							}
						}
						if (type.equals("wx"))
						{
							if (!isHasPassword && bound_qq_text.getText().equals("未绑定"))
							{
								dialog.dismiss();
								UIToast.show(context, "解绑失败");
							}
							else
							{
								releaseThird(type, dialog);
							}
						}
						dialog.dismiss();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}.postNoDialog("/userApp/hasPwd", map);
	}

	// 解除绑定
	private void releaseThird(final String type, final DialogInterface dialog)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Here code 0 means success, unlike getBoundMessage where code 1 does; either way the
		// labels are fetched again afterwards.
		map.put("type", type);
		new YLRequest(context)
		{

			@Override
			public void onFinish(String result)
			{
				dialog.dismiss();
				try
				{
					int code = new JSONObject(result).getInt("code");
					if (code == 0)
					{
						UIToast.showCentral(context, "解绑成功");
					}
					else
					{
						UIToast.showCentral(context, "解绑失败");
					}

					// Fetches the bound state again.
					getBoundMessage();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}.postNoDialog("/thirdController/releaseThird", map);
	}

	/**
	 * Receives the QQ login result started from the bound_qq_btn click; cancel and error are
	 * ignored.
	 */
	private class BaseUiListener implements IUiListener
	{

		@Override
		public void onCancel()
		{
		}

		@Override
		public void onComplete(Object o)
		{
			try
			{
				// The access token from the login reply and the open id from mTencent are posted
				// with type "qq" so the server can bind this QQ account.
				String token = ((JSONObject) o).getString("access_token");
				QQToken qqToken = mTencent.getQQToken();

				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("openid", qqToken.getOpenId());
				map.put("type", "qq");

				new YLRequest(context)
				{

					@Override
					public void onFinish(String result)
					{
						try
						{
							int code = new JSONObject(result).getInt("code");
							// Code 0 means this QQ account is already bound to another account,
							// code 1 refreshes the labels, and any other code shows nothing.
							if (code == 0)
							{
								UIToast.showCentral(context, "此QQ号已被其他云路账号绑定");
							}
							else if (code == 1)
							{
								UIToast.showCentral(context, "绑定成功");
								getBoundMessage();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}.postNoDialog("/thirdController/getQQorWXUserInfo", map);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}

		@Override
		public void onError(UiError uiError)
		{
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The returned text is shown as given, without the
		// masking used in getBoundMessage.
		if (requestCode == CODE_PHONE && resultCode == RESULT_OK)
		{// 绑定或修改手机
			user_phone_text.setText(data.getStringExtra("phone"));
		}

		if (requestCode == CODE_EMAIL && resultCode == RESULT_OK)
		{// 绑定或修改邮箱
			user_email_text.setText(data.getStringExtra("email"));
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Plays the slide-right animation on every finish, including the back button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 注册广播
	 * 
	 */
	class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any broadcast on this action marks WeChat as bound without reading the intent; the
			// server's state replaces it on the next getBoundMessage.
			bound_weixin_text.setText("已绑定");
		}
	}

	class MsgReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each broadcast adds one to the badge and makes it visible.
			count = count + 1;
			if (count != 0)
			{
				msg_count_layout.setVisibility(View.VISIBLE);
				message_count_text.setText(count + "");
			}
		}
	}
}
