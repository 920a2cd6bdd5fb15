/*
 * Settings screen reached from the side menu. It shows the app version, the cache size and the
 * login state, and keeps two on/off preferences in WifiKeeper and PushKeeper. Taps route to cache
 * clearing, the update check, the app market, feedback, the about page, and the login or profile
 * screen. One shared click listener dispatches on view id. Each preference is stored as 1 for on
 * and -1 for off, and initView turns an unset 0 into 1. onResume and onPause bracket the Umeng
 * page statistics, and onResume redraws the name and avatar each time the screen returns.
 */
package lu.jalvinor.phone.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.AboutMeActivity;
import lu.jalvinor.phone.activity.FaceBackActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.UserMessageActivity;
import lu.jalvinor.phone.base.BaseMenuFragment;
import lu.jalvinor.phone.download.FileUtils;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.CircleImageView;
import lu.jalvinor.phone.view.SwitchButton;
import lu.jalvinor.phone.view.UIDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseMenuFragment {
	private TextView settingClearCache, version_tv;
	private Button setting_user_name, setting_face_back, about_yunlu;
	private TextView setting_wifi, setting_accept, cacheSize,
			setting_check_update;
	private CircleImageView headIV;
	private ImageLoader imageLoader;
	private SwitchButton switchbutton_wifi, switchbutton_accept;
	/**
	 * Obtained from the view controller in initView and opened to the left by the title bar's left
	 * button.
	 */
	private ResideMenu resideMenu;

	@Override
	protected String setTitle() {
		return "设置";
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_setting;
	}
	@Override
	public void setLeftButtonResource(int leftButtonResource) {
		super.setLeftButtonResource(leftButtonResource);
	
	}
	@Override
	protected void findView() {
		setting_wifi = (TextView) rootView.findViewById(R.id.text_setting_wifi);
		setting_accept = (TextView) rootView.findViewById(R.id.text_setting_accept);
		cacheSize = (TextView) rootView.findViewById(R.id.setting_clear_cache_size);
		settingClearCache = (TextView) rootView.findViewById(R.id.setting_clear_cache);
		setting_check_update = (TextView) rootView.findViewById(R.id.setting_check_update);
		setting_user_name = (Button) rootView.findViewById(R.id.setting_user_name);
		setting_face_back = (Button) rootView.findViewById(R.id.setting_face_back);
		about_yunlu = (Button) rootView.findViewById(R.id.about_yunlu);
		headIV = (CircleImageView) rootView.findViewById(R.id.img_header);
		switchbutton_wifi = (SwitchButton) rootView.findViewById(R.id.switch_wifi);
		switchbutton_accept = (SwitchButton) rootView.findViewById(R.id.switch_accept);
		version_tv=(TextView) rootView.findViewById(R.id.version_tv);
	
		
	}

	@Override
	protected void initView() {
		
		setLeftButtonResource(R.drawable.icon_menu_n);
		resideMenu = getViewController().getResideMenu();
		rootView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});
		
		// 0 means the value was never stored, so it defaults to on. On a fresh install both
		// keepers hold 0, are written as 1, and both switches start checked.
		if (WifiKeeper.getMember() == 0) {
			WifiKeeper.setMember(1);
			WifiKeeper.getInstance().write();
		}
		if (PushKeeper.getMember() == 0) {
			PushKeeper.setMember(1);
			PushKeeper.getInstance().write();
		}
		// Only 1 counts as checked; a stored -1 shows the switch off.
		switchbutton_wifi.setChecked((WifiKeeper.getMember() == 1 ? true: false));
		switchbutton_accept.setChecked((PushKeeper.getMember() == 1 ? true: false));
		
		// 获取软件版本号
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			// Reads this app's own package, whose versionName is shown in version_tv.
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = info.versionName;
		version_tv.setText(version);
	}

	@Override
	protected void initData() {
		// Fills the cache size label once when data is first set up; clearCache refreshes it
		// afterwards.
		setCacheSize();
	}

	@Override
	protected void setListener() {
		settingClearCache.setOnClickListener(listener);
		setting_check_update.setOnClickListener(listener);
		setting_wifi.setOnClickListener(listener);
		setting_accept.setOnClickListener(listener);
		setting_user_name.setOnClickListener(listener);
		setting_face_back.setOnClickListener(listener);
		rootView.findViewById(R.id.to_market_ll).setOnClickListener(listener);
		about_yunlu.setOnClickListener(listener);
		headIV.setOnClickListener(listener);
		// Each change is written at once: checked stores 1 and unchecked stores -1, the same
		// mapping initView reads back.
		switchbutton_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							WifiKeeper.setMember(1);
						} else {
							WifiKeeper.setMember(-1);
						}
						WifiKeeper.getInstance().write();
					}
				});
		switchbutton_accept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							PushKeeper.setMember(1);
						} else {
							PushKeeper.setMember(-1);
						}
						PushKeeper.getInstance().write();
					}
				});
	
	}

	/**
	 * One listener serves every clickable row, chosen by view id. The Intent made at the top is
	 * used only by the navigation cases, which set its target class.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.setting_clear_cache: // 清除缓存
				UIDialog.Builder builder = new UIDialog.Builder(context);
				// Nothing is deleted until the user confirms; the positive button dismisses the
				// dialog and then runs clearCache.
				builder.setTitle("确定要清除应用缓存吗？\n（该操作会删除所有缓存课程）");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								clearCache();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case R.id.text_setting_wifi:
				// Tapping the label flips the switch and stores the new state directly, with the
				// same 1 and -1 mapping as the switch listener.
				switchbutton_wifi.toggle();
				boolean isChecked = switchbutton_wifi.isChecked();
				if (isChecked == true) {
					WifiKeeper.setMember(1);
				} else {
					WifiKeeper.setMember(-1);
				}
				WifiKeeper.getInstance().write();
				break;
			case R.id.text_setting_accept:
				// The accept label forwards the tap to the switch through performClick and writes
				// nothing to PushKeeper here.
				switchbutton_accept.performClick();
				break;
			case R.id.setting_check_update:
				// 检查更新
				if (NetworkAvailable.isNetworkAvailable(context) != 0) {
					// isNetworkAvailable returning 0 means no connection; any other value lets the
					// Umeng update check run.
					UmengUpdateAgent.forceUpdate(context);
				} else {
					UIToast.showCentral(context, "请检查网络连接！");
				}
				break;
			// judgeMarket returns true when no app resolves the market intent. So !noMarket means a
			// market app exists, and startActivity is still guarded in case launching fails.
			case R.id.to_market_ll:
				Intent i = getMarketIntent(context);
				boolean noMarket = judgeMarket(context, i);
				if (!noMarket) {
					try {
					startActivity(i);
					} catch (Exception e) {
						UIToast.show(context, "您的手机未安装应用市场!");
					}
				} else {
					UIToast.show(context, "您的手机未安装应用市场!");
				}
				break;
			case R.id.setting_face_back:
				intent.setClass(context, FaceBackActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.about_yunlu:
				intent.setClass(context, AboutMeActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.setting_user_name:
				// Login state is read from the button text. onResume sets "点击登录" only when logged
				// out, so that text sends the user to login, and any other name opens the profile.
				if (setting_user_name.getText().toString().equals("点击登录")) {
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_bottom,R.anim.not_move);
				} else {
					intent.setClass(context, UserMessageActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				break;
			case R.id.img_header:
				// Same rule as the name button, so the avatar and the name lead to the same
				// screen.
				if (setting_user_name.getText().toString()
						.equals("点击登录")) {
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_bottom,R.anim.not_move);
				} else {
					intent.setClass(context, UserMessageActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				break;
			}
		}
	};

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		// Posts type 1 and the version shown in version_tv to "/userApp/check_version". Only a
		// code field equal to the string "2" counts as a newer version and shows the server's msg.
		// Any other code reports that the app is current. In the dialog the positive button only
		// dismisses, while the negative one opens the market intent.
		String version = version_tv.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("version", version);
		if (NetworkAvailable.isNetworkAvailable(context) != 0) {
			new YLRequest(context) {
				public void onFinish(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("code").equals("2")) {
							UIDialog.Builder builders = new UIDialog.Builder(context);
							builders.setTitle("发现新版本");
							builders.setMessage(jsonObject.getString("msg"));
							builders.setPositiveButton("以后再说",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
							builders.setNegativeButton("现在更新",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent i = getMarketIntent(context);
											boolean noMarket = judgeMarket(context, i);
											if (!noMarket) {
												startActivity(i);
											} else {
												UIToast.show(context, "您的手机未安装应用市场!");
											}
										}
									});
							builders.create().show();
						} else {
							UIToast.showCentral(context, "已是最新版本");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.postNoDialog("/userApp/check_version", map);
		} else {
			UIToast.showCentral(context, "网络错误");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart("MainScreen");
		// Logged out shows grey right-aligned placeholder text and the default head. Logged in
		// loads the avatar by prefixing the request host to the member's avatar_url, and shows the
		// nick name in dark text.
		if (!LoginKeeper.getInstance().isLogin()) {
			setting_user_name.setText("点击登录");
			setting_user_name.setTextColor(Color.parseColor("#999999"));
			setting_user_name.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
			headIV.setImageResource(R.drawable.icon_default_head);
		} else {
			imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(YLRequest.getHost() + LoginKeeper.getMember().getAvatar_url(),headIV);
			setting_user_name.setText(LoginKeeper.getMember().getNick_name());
			setting_user_name.setTextColor(Color.parseColor("#333333"));
			setting_user_name.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	private void setCacheSize() {
		// A total of 0 is written as "0B" directly; any other byte count goes through
		// formatDataSize.
		long size = FileUtils.getTotalSpace();
		if (size == 0) {
			cacheSize.setText("0B");
		} else {
			cacheSize.setText(lu.jalvinor.lib.util.Math.formatDataSize(size));
		}
	}

	/**
	 * Empties and removes the internal cache directory, then the external cache directory. It then
	 * deletes the "video.db" database file, calls FileUtils.clearCache, and finally recomputes the
	 * size label so it reflects all the deletions.
	 */
	private void clearCache() {
		File file;
		file = getActivity().getCacheDir();
		// getExternalCacheDir can return null when shared storage is unavailable, so each path is
		// checked first. The directories are emptied first, as delete fails on a non-empty one.
		if (file != null) {
			FileUtils.deleteFile(file);
			if (file.delete()) {
				file.deleteOnExit();
			}
		}
		file = getActivity().getExternalCacheDir();
		if (file != null) {
			FileUtils.deleteFile(file);
			if (file.delete()) {
				file.deleteOnExit();
			}
		}
		// video.db is a single file, so it is deleted without first being emptied; delete returns
		// false if the file is absent.
		file = getActivity().getDatabasePath("video.db");
		if (file != null) {
			if (file.delete()) {
				file.deleteOnExit();
			}
		}
		FileUtils.clearCache();
		setCacheSize();
		UIToast.show(context, "清除成功");
	}

	public static Intent getMarketIntent(Context context) {
		String packageName = context.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		return intent;
	}
	
	/**
	 * Opens any URL as a view intent. FLAG_ACTIVITY_NEW_TASK lets the call start from a Context
	 * that is not an Activity.
	 */
	public static void startMarket(Context context, String urlStr) {
		Uri uri = Uri.parse(urlStr);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// Returns true when no app can handle the market intent
	public static boolean judgeMarket(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		// A null or empty result from queryIntentActivities means nothing can open the intent, so
		// the method returns true.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		if (activities == null || activities.size() <= 0) {  
			return true;
		}
		return false;
	}

	/**
	 * Ends the "MainScreen" page record that onResume started, so the two calls stay paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
