/*
 * Runs the app's home screen: one content area, index_layout, shows one of three fragments, and a
 * bottom bar of three text tabs marks the chosen tab with a highlighted icon and red text. On
 * creation it builds the update-progress dialog and starts push; initView then shows the teacher
 * fragment, may start an update check when launched with a "launch" extra, and asks the server for
 * the tutor status. Every onResume may rebuild the first tab, opens the course tab for a one-shot
 * "showPage" extra, and checks the server for a forced update. Back press asks for confirmation,
 * stops the download service and pauses videos before finishing.
 */
package lu.jalvinor.phone.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.HotTeacherBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.fragment.AllCourseFragment;
import lu.jalvinor.phone.fragment.CourseIndexFragment;
import lu.jalvinor.phone.fragment.FindTeacherFragment;
import lu.jalvinor.phone.fragment.MyInfoFragment;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.UIUpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页布局(包涵找导师，全部课程，我的）
 * 
 */
public class SecondIndexActivity extends BaseFragmentActivity {
	// 底部导航文字
	private TextView[] bottom_text = new TextView[3];
	// 当前页
	public static int page = 0;
	/**
	 * These lists are public static, so they outlive any one activity and can be reached without
	 * an instance; this class itself never fills or reads them.
	 */
	public static List<Map<String, Object>> kindList = new ArrayList<Map<String, Object>>();
	// 老师
	public static List<HotTeacherBean> allList = new ArrayList<HotTeacherBean>();
	// 套餐
	public static List<Map<String, Object>> plan_list = new ArrayList<Map<String, Object>>();
	// 课程
	public static List<CourseBean> course_list = new ArrayList<CourseBean>();

	/**
	 * Each field holds the last fragment placed in index_layout for its tab; a tab click swaps in
	 * a fresh instance unless the current one is visible.
	 */
	private AllCourseFragment allCourseFragment;
	private FindTeacherFragment findTeacherFragment;
	private CourseIndexFragment courseIndexFragment;
	private MyInfoFragment myInfoFragment;
	/**
	 * Static so getBottomBarHigh can be static; it stays null until initView runs, so callers must
	 * not ask for the height before that.
	 */
	private static LinearLayout bottomBar;
	private RelativeLayout index_layout;

	/**
	 * Set once the progress dialog has been created and shown, so later progress callbacks only
	 * retitle the builder instead of opening more dialogs; it is never reset.
	 */
	private boolean isShow = false;

	/**
	 * Starts as a plain Dialog so OnDownloadEnd has something to dismiss even if no progress
	 * callback came first.
	 */
	private Dialog dialog;
	/**
	 * Reused for every progress callback, which writes the percentage into its title.
	 */
	private UIUpdateDialog.Builder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_second_index);
		super.onCreate(savedInstanceState);
		dialog = new Dialog(context);
		builder = new UIUpdateDialog.Builder(context);
		// 百度推送
		PushManager.startWork(getApplicationContext(),
				0, "YOUR_BAIDU_PUSH_API_KEY");

	}

	@Override
	protected String setTitle() {
		return "找导师";
	}

	@Override
	protected void findView() {
		bottom_text[0] = (TextView) findViewById(R.id.find_teacher_text);
		bottom_text[1] = (TextView) findViewById(R.id.all_course_text);
		bottom_text[2] = (TextView) findViewById(R.id.myinfo_text);
		index_layout = (RelativeLayout) findViewById(R.id.index_layout);
	}

	@Override
	protected void initView() {
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

		/** 收推送跳转到更新界面 */
		final Intent intent = getIntent();
		// Any exception from reading the extra or starting the update check is swallowed, so the
		// home screen still builds.
		try {
			String launch = intent.getStringExtra("launch");
			if (!TextUtils.isEmpty(launch)) {
				// 收推送检查更新
				UmengUpdateAgent.update(context);
			}
		} catch (Exception e) {
		}

		// Replaces whatever index_layout holds with a new teacher fragment, then marks tab 0 as
		// selected: its "2" icon and red text, with the other two tabs grey.
		findTeacherFragment = FindTeacherFragment.newInstance();

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.index_layout, findTeacherFragment).commit();
		setDrawableTop(R.drawable.btn_find_teacher2, bottom_text[0]);
		setDrawableTop(R.drawable.btn_all_course, bottom_text[1]);
		setDrawableTop(R.drawable.btn_myinfo, bottom_text[2]);
		bottom_text[0].setTextColor(Color.parseColor("#ce3a46"));

		bottom_text[1].setTextColor(Color.parseColor("#999999"));
		bottom_text[2].setTextColor(Color.parseColor("#999999"));
		// Runs once per activity creation, after the first tab is in place.
		getMessage();
	}

	@Override
	protected void setListener() {
		bottom_text[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new instance replaces the content both when the old one exists but is hidden
				// and when none exists yet; if it is already visible, nothing is replaced and only
				// the bar styling is applied again.
				if (findTeacherFragment != null
						&& !findTeacherFragment.isVisible()) {
					findTeacherFragment = FindTeacherFragment.newInstance();

					getSupportFragmentManager().beginTransaction()
							.replace(R.id.index_layout, findTeacherFragment)
							.commit();
				} else if (findTeacherFragment == null) {
					findTeacherFragment = FindTeacherFragment.newInstance();

					getSupportFragmentManager().beginTransaction()
							.replace(R.id.index_layout, findTeacherFragment)
							.commit();
				}
				setDrawableTop(R.drawable.btn_find_teacher2, bottom_text[0]);
				setDrawableTop(R.drawable.btn_all_course, bottom_text[1]);
				setDrawableTop(R.drawable.btn_myinfo, bottom_text[2]);
				bottom_text[0].setTextColor(Color.parseColor("#ce3a46"));
				bottom_text[1].setTextColor(Color.parseColor("#999999"));
				bottom_text[2].setTextColor(Color.parseColor("#999999"));

			}
		});
		// Same pattern as tab 0, for the course fragment; the "2" icon and red text move to tab 1.
		bottom_text[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (courseIndexFragment != null
						&& !courseIndexFragment.isVisible()) {
					courseIndexFragment = CourseIndexFragment.newInstance();

					getSupportFragmentManager().beginTransaction()
							.replace(R.id.index_layout, courseIndexFragment)
							.commit();
				} else if (courseIndexFragment == null) {
					courseIndexFragment = CourseIndexFragment.newInstance();

					getSupportFragmentManager().beginTransaction()
							.replace(R.id.index_layout, courseIndexFragment)
							.commit();
				}
				setDrawableTop(R.drawable.btn_find_teacher, bottom_text[0]);
				setDrawableTop(R.drawable.btn_all_course2, bottom_text[1]);
				setDrawableTop(R.drawable.btn_myinfo, bottom_text[2]);
				bottom_text[0].setTextColor(Color.parseColor("#999999"));
				bottom_text[1].setTextColor(Color.parseColor("#ce3a46"));
				bottom_text[2].setTextColor(Color.parseColor("#999999"));
			}
		});

		// Same pattern again for the personal-info fragment, highlighting tab 2.
		bottom_text[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (myInfoFragment != null && !myInfoFragment.isVisible()) {
					myInfoFragment = MyInfoFragment.newInstance();

					getSupportFragmentManager().beginTransaction()
							.replace(R.id.index_layout, myInfoFragment)
							.commit();
				} else if (myInfoFragment == null) {
					myInfoFragment = MyInfoFragment.newInstance();

					getSupportFragmentManager().beginTransaction()
							.replace(R.id.index_layout, myInfoFragment)
							.commit();
				}
				setDrawableTop(R.drawable.btn_find_teacher, bottom_text[0]);
				setDrawableTop(R.drawable.btn_all_course, bottom_text[1]);
				setDrawableTop(R.drawable.btn_myinfo2, bottom_text[2]);
				bottom_text[0].setTextColor(Color.parseColor("#999999"));
				bottom_text[1].setTextColor(Color.parseColor("#999999"));
				bottom_text[2].setTextColor(Color.parseColor("#ce3a46"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * setCompoundDrawables draws with the drawable's current bounds, so they are first set to its
	 * minimum size; without this the icon would have no size.
	 */
	private void setDrawableTop(int imageId, TextView textView) {
		Drawable drawing = getResources().getDrawable(imageId);
		// 调用setBounds() 方法
		drawing.setBounds(0, 0, drawing.getMinimumWidth(),
				drawing.getMinimumHeight());
		// 画出来
		textView.setCompoundDrawables(null, drawing, null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// page starts at 0, so the first resume rebuilds the teacher tab; setting it to -1
		// afterwards lets later resumes keep whatever tab the user chose, unless something sets
		// page back to 0.
		if (page == 0) {
			findTeacherFragment = FindTeacherFragment.newInstance();
			// 初始化布局
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.index_layout, findTeacherFragment).commit();
			setDrawableTop(R.drawable.btn_find_teacher2, bottom_text[0]);
			setDrawableTop(R.drawable.btn_all_course, bottom_text[1]);
			setDrawableTop(R.drawable.btn_myinfo, bottom_text[2]);
			bottom_text[0].setTextColor(Color.parseColor("#ce3a46"));
			bottom_text[1].setTextColor(Color.parseColor("#999999"));
			bottom_text[2].setTextColor(Color.parseColor("#999999"));
		}
		page = -1;
		// A "showPage" of 2 (the empty offline cache's 去看看课程) opens the second tab, 全部课程, once.
		if (getIntent().getIntExtra("showPage", 0) == 2) {
			getIntent().removeExtra("showPage");
			bottom_text[1].performClick();
		}

		// Runs on every resume, so a forced update is caught even when the user returns from
		// another screen.
		checkUpdate();
	}

	private void initViewLayout() {

		findTeacherFragment = FindTeacherFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.index_layout, findTeacherFragment).commit();
	}

	/**
	 * Posts app_type 1 to /userApp/checkUpdate and compares the answer with the installed
	 * versionName. Only is_update 1 leads to action: with server "2.0", installed "1.9" and
	 * is_update 0, the outer test passes but the inner one fails, so nothing happens.
	 */
	public void checkUpdate() {
		Map<String, String> params = new HashMap<String, String>();
		// 安卓为1
		params.put("app_type", "1");
		new YLRequest(this) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject response = new JSONObject(result);

					PackageManager manager = SecondIndexActivity.this
							.getPackageManager();
					PackageInfo info = manager.getPackageInfo(
							SecondIndexActivity.this.getPackageName(), 0);
					String version = info.versionName;

					// A missing code, or a missing result object or field, throws; the catch below
					// only prints it.
					int code = response.getInt("code");
					if (code == 1) {
						JSONObject resultJson = response.optJSONObject("result");
						String get_version = resultJson.getString("version");
						// 0 是选填 1是强制
						int get_isUpdate = resultJson.getInt("is_update");

						// 最新版本号和当前版本号和是否强制更新（是否与版本匹配）
						if (!get_version.equals(version) || get_isUpdate != 0) {
							if (get_isUpdate == 1) {
								// The forced update is started first, and the download and dialog
								// listeners are registered right after it.
								UmengUpdateAgent
										.forceUpdate(SecondIndexActivity.this.context);

								// 更新
								UmengUpdateAgent
										.setDownloadListener(new UmengDownloadListener() {

											@Override
											public void OnDownloadStart() {
											}

											@Override
											public void OnDownloadUpdate(
													int progress) {
												// Each progress value, for example 42, becomes the
												// title "42"; the first callback also creates and
												// shows the dialog.
												SecondIndexActivity.this.builder.setTitle(progress
														+ "");
												if (!SecondIndexActivity.this.isShow) {
													SecondIndexActivity.this.dialog = SecondIndexActivity.this.builder.create();
													SecondIndexActivity.this.dialog.show();
													SecondIndexActivity.this.isShow = true;
												}

											}

											@Override
											public void OnDownloadEnd(
													int resultCode,
													String path) {
												// Dismisses whichever dialog the field holds: the
												// builder's dialog if progress arrived, or else the
												// plain one from onCreate.
												SecondIndexActivity.this.dialog.dismiss();
											}
										});
								UmengUpdateAgent
										.setDialogListener(new UmengDialogButtonListener() {

											@Override
											public void onClick(int status) {
												switch (status) {
												// A button status of 6 ends the whole process
												// through System.exit; every other status is
												// ignored.
												case 6:
													System.exit(0);
													break;

												default:
													break;
												}
											}
										});

							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/userApp/checkUpdate", params);
	}

	/**
	 * Posts an empty request to /tutorTeacher/tutorStatus. When status is 0, a stored role of 2 is
	 * sent to InformationActivity to complete its details, and any other role is sent to
	 * LoginActivity; any other status does nothing.
	 */
	private void getMessage() {
		Map<String, String> params = new HashMap<String, String>();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						JSONObject resultJson = object.getJSONObject("result");
						int teacher_status = resultJson.getInt("status");

						// Stays 0 if there is no stored member or the role isn't a number, so such
						// users take the login branch.
						int role = 0;
						try {
							role = Integer.parseInt(LoginKeeper
									.getMember().getRole());
						} catch (Exception e) {
						}
						if (role != 2 && teacher_status == 0) {

							UIToast.showCentral(SecondIndexActivity.this.context, "请重新登录");
							Intent intent = new Intent(SecondIndexActivity.this.context,
									LoginActivity.class);
							startActivity(intent);
						} else if (role == 2 && teacher_status == 0) {
							UIToast.showCentral(SecondIndexActivity.this.context, "请补全招徒信息");
							Intent intents = new Intent(SecondIndexActivity.this.context,
									InformationActivity.class);
							intents.putExtra("title", "个人资料");
							intents.putExtra("view_type", 1);
							startActivity(intents);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/tutorTeacher/tutorStatus", params);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back action: nothing closes until the user confirms in this dialog.
		final UIDialog.Builder builder = new UIDialog.Builder(context);
		builder.setTitle("确定要退出云路？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// The download service is named by class within this package, so stopService
				// reaches it without a bound connection.
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(),
						DownLoadServer.class.getName());
				stopService(intent);

				// A failure while pausing videos is ignored, and the finally block makes sure the
				// activity still finishes.
				try {
					VideoDao.pauseAllVideo();
				} catch (Exception e) {

				} finally {
					finish();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Public so code holding this activity can close it.
	 */
	public void makeFinish() {
		finish();
	}

	/**
	 * View.getHeight returns 0 until the bar has been laid out.
	 */
	public static int getBottomBarHigh() {
		return bottomBar.getHeight();
	}
}
