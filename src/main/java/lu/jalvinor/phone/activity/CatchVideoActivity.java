/*
 * Lists the courses that have cached videos and opens a course's downloads when it is tapped.
 * getList queries CourseDao on a worker thread, fills in each course's video count and total size,
 * and posts the list to the handler. The handler replaces the shown list and shows the empty-state
 * view when there are no courses. A course screen is opened for a result, and RESULT_OK reloads
 * the list. A message badge takes its count from MessageUtil on each resume, and a broadcast
 * receiver adds to it while the screen is in front.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CacheCourseAdapter;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.util.MessageUtil;

public class CatchVideoActivity extends BaseActivity {
	private ListView listView;
	private RelativeLayout message_layout;
	private TextView message_count_text;
	private List<CacheCourseBean> mBeans;
	private CacheCourseAdapter mAdapter;
	private TextView none_tag;
	private LinearLayout search_none;
	/**
	 * The loader thread writes this before it posts the list, and the handler reads it to choose
	 * the empty-state view.
	 */
	private boolean isShowList = false;
	/**
	 * Read from the arguments of the fragment tagged cachevideo. It stays false when that fragment
	 * or its arguments are absent, because the exception is swallowed.
	 */
	private boolean isCacheVideoFrom = false;
	private MyReceiver receiver;
	private FrameLayout msg_count_circle;
	/**
	 * The unread-message count shown in the badge. Each resume reloads it from MessageUtil, and
	 * each broadcast raises it by one.
	 */
	private int count = 0;
	/**
	 * Runs on the main thread. It puts the loaded courses in the list and shows the empty-state
	 * view when the loader left isShowList false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Clearing first makes each reload replace the list instead of appending to it.
			mBeans.clear();
			mBeans.addAll((List<CacheCourseBean>) msg.obj);
			mAdapter.notifyDataSetChanged();
			if(isShowList){
				search_none.setVisibility(View.GONE);
			}else{
				search_none.setVisibility(View.VISIBLE);
			}
			return false;
		}
	});
	
	@Override
	protected int setContentView() {
		return R.layout.activity_catch_video;
	}

	@Override
	protected String setTitle() {
		return "离线缓存";
	}
	
	@Override
	protected void findView() {
		msg_count_circle = (FrameLayout) findViewById(R.id.msg_count_circles);
		message_count_text = (TextView) findViewById(R.id.message_count_texts);
		listView = (ListView) findViewById(R.id.cache_video_listview);
		message_layout = (RelativeLayout) findViewById(R.id.message_layout);
		search_none = (LinearLayout) findViewById(R.id.search_none);
		none_tag = (TextView) findViewById(R.id.none_tag);
		none_tag.setText("额哦，还无缓存视频哦");
	}
	
	@Override
	protected void initView() {
		try{
			isCacheVideoFrom = getFragmentManager().findFragmentByTag("cachevideo")
					.getArguments().getBoolean("isCacheVideo");
		}catch(Exception e){
			
		}
		mBeans = new ArrayList<CacheCourseBean>();
		mAdapter = new CacheCourseAdapter(context, mBeans);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemslistener);
		getList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// The receiver is registered on every resume and unregistered on every pause, so the
			// badge counts broadcasts only while this screen is in front.
			IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
			receiver = new MyReceiver();
			context.registerReceiver(receiver, filter);
		}catch(Exception e){

		}
		// getMsgCount also gets the badge views, and the branch below still sets the badge, hiding
		// it when the count is 0.
		count = MessageUtil.getMsgCount(context, message_count_text, msg_count_circle);
		if(count != 0){
			msg_count_circle.setVisibility(View.VISIBLE);
			message_count_text.setText(count + "");
		}else{
			msg_count_circle.setVisibility(View.GONE);
		}
	}
	
	private void getList() {
		new Thread() {
			public void run() {
				// For each cached course, the DAO supplies the video count and total size, queried
				// by course ID.
				CourseDao dao = CourseDao.getInstance(context);
				List<CacheCourseBean> beans = dao.getCacheCourses();
				for (int i = 0; i < beans.size(); i++) {
					beans.get(i).setNum(dao.getVideoNumber(beans.get(i).getId()));
					beans.get(i).setSize(dao.getVideoSize(beans.get(i).getId()));
				}

				if (beans.size() == 0) {
					isShowList = false;
				} else {
					isShowList = true;
				}
				handler.obtainMessage(0, beans).sendToTarget();
			};
		}.start();
	}

	@Override
	protected void setListener() {
		message_layout.setOnClickListener(listener);
		findViewById(R.id.goto_download).setOnClickListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		try{
			if(receiver != null){
				context.unregisterReceiver(receiver);
			}
		}catch(Exception e){
			
		}
	}
	
	private AdapterView.OnItemClickListener itemslistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(context, DownLoadVideoActivity.class);
			intent.putExtra("bean", (Serializable) mBeans.get(position));
			// Opened for a result, so a RESULT_OK return handled in onActivityResult reloads the
			// course list.
			startActivityForResult(intent, 0);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			getList();
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.message_layout:
				// A badge tap goes to the messages screen when logged in, and to login otherwise.
				if (LoginKeeper.getInstance().isLogin()) {
					intent = new Intent(context, MessageActivity.class);
				} else {
					intent = new Intent(context, LoginActivity.class);
				}
				startActivity(intent);
				break;

			case R.id.goto_download:
				// Opens the second index screen with showPage set to 2 and closes this one.
				intent = new Intent();
				intent.setClass(context, SecondIndexActivity.class);
				intent.putExtra("showPage", 2);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast adds one to the badge without a new query, and the next resume
			// replaces the count from MessageUtil.
			count += 1;
			if(count != 0){
				msg_count_circle.setVisibility(View.VISIBLE);
				message_count_text.setText(count + "");
			}
		}
	}
	
}
