/*
 * Lets the user pick which of a course's videos to cache, then queues them for download. getList
 * reads the videos, sections and course from the intent on a worker thread. It sets each video's
 * size and copies the stored ID onto videos already cached, then hands the list to the handler,
 * which fills mBeans. Header taps toggle a whole section, item taps toggle one video, and the
 * right button toggles every uncached video; all three keep the adapter's selection flags and the
 * button label in step. Starting the download gathers the checked videos and checks the Wi-Fi
 * preference before passing them to VideoUtil.addVideos and closing with RESULT_OK.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.GetM3u8Info;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CacheVideoChooseAdapter;
import lu.jalvinor.phone.adapter.recycler.RecyclerItemClickListener;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.download.VideoUtil;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIDialog;

public class CacheVideoChooseActivity extends BaseFragmentActivity {
	private RecyclerView listView;
	/**
	 * Holds the course's videos in display order. It starts empty and the handler fills it once. A
	 * video whose ID is above zero is already cached, and every selection path skips it.
	 */
	private List<VideoBean> mBeans;
	/**
	 * Besides the list, the adapter carries selection flags. isSelectAll is 0 after a single
	 * header or item change, 1 after select all and 2 after clear all; isCheckAll and maps hold
	 * the section ID and checked state of the last section-wide change.
	 */
	private CacheVideoChooseAdapter mAdapter;
	private CourseBean courseBean;
	private Button rightButton;
	private VideoDao videoDao;
	private ZProgressHUD progressHUD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cache_video_choose);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return "缓存视频";
	}

	@Override
	protected void findView() {
		listView = (RecyclerView) findViewById(android.R.id.list);
		rightButton = (Button) findViewById(R.id.right_button);
	}

	@Override
	protected void initView() {
		videoDao = VideoDao.getInstance(context);
		mBeans = new ArrayList<VideoBean>();
		mAdapter = new CacheVideoChooseAdapter(context);
		mAdapter.setList(mBeans);
		listView.setAdapter(mAdapter);
		listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

		getList();
	}

	/**
	 * Created on the main thread, so the background loader in getList posts the loaded videos here
	 * to fill the list and close the progress dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mBeans.addAll((List<VideoBean>) msg.obj);
			mAdapter.notifyDataSetChanged();
			progressHUD.dismiss();
		}

	};

	@Override
	protected void setListener() {
		final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
		listView.addItemDecoration(headersDecor);
		StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(listView, headersDecor);
		touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(View header, int position, long headerId) {
				// Any single change resets the bulk state that setSelectAll left in the adapter.
				mAdapter.isSelectAll = 0;
				boolean isChecked;

				// The clicked header is found through the video at position, and the loop below
				// uses that video's section ID.
				mBeans.get(position).setChpIsCheck(!mBeans.get(position).isChpIsCheck());

				// The header checkbox flips, and its new state is copied to every video not yet
				// cached whose section ID matches the clicked row.
				isChecked = !((CheckBox) header.findViewById(R.id.chp_checkbox)).isChecked();
				((CheckBox) header.findViewById(R.id.chp_checkbox)).setChecked(isChecked);

				mAdapter.isCheckAll = isChecked;
				mAdapter.maps.put("position", mBeans.get(position).getSectionID());
				mAdapter.maps.put("isChecked", isChecked);

				for (int i = 0; i < mBeans.size(); i++) {
					int chpId = mBeans.get(i).getSectionID();

					if(mBeans.get(position).getSectionID() == chpId && mBeans.get(i).getId() <= 0) {
						mBeans.get(i).setIsCheck(isChecked);
						mAdapter.notifyItemChanged(i);
					}
				}
			}
		});

		listView.addOnItemTouchListener(touchListener);

		listView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// An item tap clears both the bulk state and the section-wide flag; the code below
				// sets the flag again if the section has become fully checked.
				mAdapter.isSelectAll = 0;

				mAdapter.isCheckAll = false;
				mAdapter.maps.put("isChecked", false);

				VideoBean bean = mBeans.get(position);
				// already cached videos cannot be selected
				if (bean.getId() > 0) return;
				bean.setIsCheck(!bean.isCheck());

				// j counts the checked videos in the tapped video's section, but only when the
				// tapped video is now checked; k counts every video in that section, cached ones
				// included. Example: a section of 3 uncached videos with 2 checked. Tapping the
				// third gives j = 3 and k = 3, so the section is marked fully checked.
				int j = 0, k = 0;
				for (int i = 0; i < mBeans.size(); i++) {
					// 选中的数量
					if (bean.getSectionID() == mBeans.get(i).getSectionID() && bean.isCheck() == mBeans.get(i).isCheck() && bean.isCheck()) {
						j++;
					}

					// 课时总数量
					if (bean.getSectionID() == mBeans.get(i).getSectionID()) {
						k++;
					}
				}

				if(j == k && j != 0) {
					mAdapter.isCheckAll = true;
					mAdapter.maps.put("position", bean.getSectionID());
					mAdapter.maps.put("isChecked", true);
				}

				mAdapter.notifyItemChanged(position);

				// The button label follows whether every uncached video is now checked.
				boolean allSelect = isAllSelect();
				setSelectButton(allSelect);
			}
		}));
	}

	@Override
	public void onClick(View v) {
		boolean allSelect;

		switch (v.getId()) {
			case R.id.left_button:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, R.anim.out_from_bottom);
				break;

			case R.id.right_button:
				// The button toggles. If every uncached video is checked it clears them all,
				// otherwise it checks them all, and the label flips to match.
				allSelect = isAllSelect();
				setSelectAll(!allSelect);

				setSelectButton(!allSelect);
				break;

			case R.id.start_download:
				// A result of 0 from the network check means no connection, so nothing is queued.
				if (NetworkAvailable.isNetworkAvailable(context) == 0) {
					UIToast.showCentral(context, "请检查网络连接");
				} else {
					toDownLoad();
				}
				break;
		}
	}

	/**
	 * Sets the check flag of each uncached video, records 1 (all checked) or 2 (all cleared) in
	 * the adapter and redraws the whole list.
	 */
	private void setSelectAll(boolean selectAll) {
		for (int i = 0; i < mBeans.size(); i++) {
			if (mBeans.get(i).getId() > 0) continue;

			mBeans.get(i).setIsCheck(selectAll);
		}

		if (selectAll) {
			mAdapter.isSelectAll = 1;
		} else {
			mAdapter.isSelectAll = 2;
		}

		mAdapter.notifyDataSetChanged();
	}

	private void setSelectButton(boolean isChooseAll) {
		if (isChooseAll) {
			rightButton.setText("取消全选");
		} else {
			rightButton.setText("全选");
		}
	}

	/**
	 * Returns false at the first uncached video that is unchecked. An empty list, or one where
	 * every video is cached, gives true, so the button then clears rather than selects.
	 */
	private boolean isAllSelect() {
		for (VideoBean v : mBeans) {
			if (!v.isCheck() && v.getId() <= 0)
				return false;
		}

		return true;
	}

	private void getList() {
		// Both lists come from the starting intent under the keys videos and sections.
		final List<VideoBean> videoBeans = getIntent().getParcelableArrayListExtra("videos");
		final List<SectionBean> sectionBeans = getIntent().getParcelableArrayListExtra("sections");

		// The progress dialog stays up until the handler has added the loaded videos.
		progressHUD = new ZProgressHUD(context);
		progressHUD.show();

		// Sizes are looked up one URL at a time off the main thread. The list is only filled, and
		// the adapter notified, through the handler once loading is done.
		new Thread() {
			@Override
			public void run() {
				long size;
				VideoBean bean;

				for (int i = 0; i < videoBeans.size(); i++) {
					bean = videoBeans.get(i);
					size = VideoUtil.getInstance(context).getSize(bean);
					bean.setSize(size);
				}

				// Each section is handed to the adapter keyed by its getChpId() value.
				for (SectionBean b : sectionBeans) {
					mAdapter.put(b.getChpId(), b);
				}

				// mark videos that are already cached
				for (int i = 0; i < videoBeans.size(); i++) {
					// A video counts as cached when the DAO finds a row for its secId and
					// secOrder. The row's ID is copied onto the bean, and the id > 0 checks
					// elsewhere read that value.
					VideoBean video = videoDao.getVideo(videoBeans.get(i).getSecId(), videoBeans.get(i).getSecOrder());

					if (video != null) {
						videoBeans.get(i).setId(video.getId());
					}
				}

				courseBean = (CourseBean) getIntent()
						.getSerializableExtra("course");

				handler.obtainMessage(0, videoBeans).sendToTarget();
			}
		}.start();
	}

	/**
	 * Wraps dialog text so that all of it draws at 80% of the normal size.
	 */
	private SpannableString getSpan(String msg) {
		SpannableString msp = new SpannableString(msg);
		msp.setSpan(new RelativeSizeSpan(0.8f), 0, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return msp;
	}

	private void toDownLoad() {
		// Collects every checked video; if none is checked, only a toast is shown.
		List<VideoBean> beans = new ArrayList<VideoBean>();

		for (VideoBean v : mBeans) {
			if (v.isCheck()) {
				beans.add(v);
			}
		}

		if (beans.size() == 0) {
			UIToast.show(context, "您未选中任何文件");
			return;
		}

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		UIDialog.Builder builder = new UIDialog.Builder(context);
		// getMember picks the branch. 1 refuses downloads off Wi-Fi, 0 or -1 asks first, and a
		// connected Wi-Fi network or any other value queues at once.
		int isWifi = WifiKeeper.getMember();

		if (!wifi.isConnected() && isWifi == 1) {
			builder.setTitle(getSpan("您已禁止非WIFI网络播放/下载视频。\n如要播放/下载，请先更改系统设置"));
			builder.setNegativeButton("确定", null);
			builder.create().show();
		} else if (!wifi.isConnected() && (isWifi == 0 || isWifi == -1)) {
			builder.setTitle(getSpan("您正在使用非WiFi网络播放/下载，\n会产生手机流量，是否继续?"));
			builder.setPositiveButton("取消", null);
			// Only the 继续 button queues the downloads; 取消 has no listener.
			builder.setNegativeButton("继续",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							VideoUtil.getInstance(context).addVideos(
									courseBean, beans);

							CacheCourseBean bean = new CacheCourseBean();

							bean.setId(courseBean.getCrs_code());
							bean.setName(courseBean.getCrs_name());

							setResult(RESULT_OK);
							finish();
							overridePendingTransition(0, R.anim.out_from_bottom);
						}
					});
			builder.create().show();
		} else {
			// On Wi-Fi, or with any other preference value, the videos are queued and the result
			// is returned without asking.
			VideoUtil.getInstance(context).addVideos(courseBean, beans);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the left button: it returns RESULT_CANCELED and uses the slide-down
		// exit.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, R.anim.out_from_bottom);
	}

	@Override
    public void onResume() {
        super.onResume();
		// Paired with onPause so the analytics agent records when this page is shown and left.
		MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
		MobclickAgent.onPause(context);
    }
}
