/*
 * Hosts one fragment at a time behind a left-side sliding menu and replaces it whenever a menu
 * item is clicked or a broadcast names a menu index. Menu items take their ids from MENU_IDS, and
 * a click is mapped back to its index by searching that array, so MENU_IDS and MENU_TITLES must
 * stay the same length and order. The receiver is registered in setListener and unregistered in
 * onDestroy.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.fragment.AllClassFragment;
import lu.jalvinor.phone.fragment.AllCourseFragment;
import lu.jalvinor.phone.fragment.CacheVideoFragment;
import lu.jalvinor.phone.fragment.Index1Fragment;
import lu.jalvinor.phone.fragment.SettingFragment;

/**
 * 侧滑菜单首页：菜单 0 全部课程，1 课程首页，2 离线缓存，3 设置，4 导师。
 * 广播 "lu.jalvinor.index.menu"（int "menu"）切换到该菜单项（登录页返回时发出）。
 */
public class IndexActivity extends BaseFragmentActivity {

	/** 菜单项的 id，下标就是菜单序号 */
	private static final int[] MENU_IDS = { R.id.menu_all_class, R.id.menu_all_course,
			R.id.menu_cache_video, R.id.menu_setting, R.id.menu_tutor };
	private static final String[] MENU_TITLES = { "全部课程", "课程首页", "离线缓存", "设置", "导师" };

	private ResideMenu resideMenu;
	private MenuReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_index);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void initView() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		for (int i = 0; i < MENU_IDS.length; i++) {
			ResideMenuItem item = new ResideMenuItem(this, 0, MENU_TITLES[i]);
			item.setId(MENU_IDS[i]);
			item.setOnClickListener(this);
			resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
		}
		showMenu(0);
	}

	@Override
	protected void setListener() {
		receiver = new MenuReceiver();
		registerReceiver(receiver, new IntentFilter("lu.jalvinor.index.menu"));
	}

	@Override
	public void onClick(View v) {
		// Scans every id, so a view whose id is not a menu id changes nothing.
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (v.getId() == MENU_IDS[i]) {
				showMenu(i);
			}
		}
	}

	/**
	 * 显示第 menu 个菜单项的页面并收起菜单
	 */
	private void showMenu(int menu) {
		Fragment fragment;
		switch (menu) {
		case 1:
			fragment = AllCourseFragment.newInstance();
			break;
		case 2:
			fragment = new CacheVideoFragment();
			break;
		case 3:
			fragment = new SettingFragment();
			break;
		case 4:
			fragment = Index1Fragment.newInstance();
			break;
		// Index 0, and any index outside 1 to 4, such as 7 sent by a broadcast, shows the
		// all-class page.
		default:
			fragment = AllClassFragment.newInstance();
		}
		// 登录页返回时本页已停止，广播到达时状态可能已保存
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.index_content, fragment).commitAllowingStateLoss();
		// The menu is closed after every switch, including switches made by a broadcast.
		resideMenu.closeMenu();
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in setListener.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class MenuReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra counts as menu 0.
			showMenu(intent.getIntExtra("menu", 0));
		}
	}
}
