/*
 * Shows the cached videos of one course and keeps the list current in two ways. The whole list is
 * reloaded from VideoDao after each tap, delete or resume. Single rows are replaced when the
 * download service broadcasts progress for this course. The adapter, the click handlers and the
 * receiver all share mBeans, which is only ever changed in place.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.download.VideoUtil;

/**
 * 一门课程的缓存视频：看进度，点一下暂停、继续或播放已下载的视频，删除视频。
 * extra "bean" 是课程（CacheCourseBean）。
 */
public class DownLoadVideoActivity extends BaseActivity {
    private ListView listView;
    private CacheCourseBean course;
    private List<VideoBean> mBeans = new ArrayList<VideoBean>();
    private VideoAdapter mAdapter;
    private NotifyReceiver receiver = new NotifyReceiver();

    @Override
    protected int setContentView() {
        return R.layout.activity_download_video;
    }

    @Override
    protected String setTitle() {
        return course == null ? null : course.getName();
    }

    @Override
    protected void findView() {
        listView = (ListView) findViewById(R.id.download_listview);
    }

    @Override
    protected void initView() {
        // Without a course there is nothing to list, so the activity finishes at once. onResume
        // and onPause check the same null, so the receiver is then neither registered nor
        // unregistered.
        course = (CacheCourseBean) getIntent().getSerializableExtra("bean");
        if (course == null) {
            finish();
            return;
        }
        // 回到离线缓存时重新统计个数和大小
        setResult(RESULT_OK);
        mAdapter = new VideoAdapter();
        listView.setAdapter(mAdapter);
        getList();
    }

    private void getList() {
        mBeans.clear();
        // Rows come from the database by course id and replace whatever the receiver last put into
        // the list.
        mBeans.addAll(VideoDao.getInstance(context).getVideos(course.getId()));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoBean bean = mBeans.get(position);
                VideoUtil util = VideoUtil.getInstance(context);
                switch (bean.getStatus()) {
                    case VideoBean.STATUS_FINISH:
                        // Plays a copy whose URL points at the local file, so the bean in the list
                        // keeps its original URL. Returning here skips the reload below.
                        VideoBean local = bean.copy();
                        local.setUrl(util.getLocalUrl(bean));
                        Intent intent = new Intent(context, FullScreenVideoActivity.class);
                        intent.putExtra("bean", local);
                        startActivity(intent);
                        return;
                    case VideoBean.STATUS_WAIT:
                    case VideoBean.STATUS_LOADING:
                        util.pause(bean);
                        break;
                    // Every other status, paused, failed or any unknown value, resumes the
                    // download.
                    default:
                        util.resume(bean);
                        break;
                }
                // Reloads after a pause or resume so the row shows its new status without waiting
                // for a broadcast.
                getList();
            }
        });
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
    protected void onResume() {
        super.onResume();
        if (course != null) {
            // The action is ACTION_NOTIFY followed by the course id, so course 12 listens on
            // ACTION_NOTIFY + "12". The list is reloaded too, because broadcasts sent while no
            // receiver was registered are not delivered later.
            registerReceiver(receiver, new IntentFilter(DownLoadServer.ACTION_NOTIFY + course.getId()));
            getList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (course != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Label for a row. Any status other than wait, loading, pause or finish, including an unknown
     * one, reads as a failure that a tap retries.
     */
    private static String statusText(VideoBean bean) {
        switch (bean.getStatus()) {
            case VideoBean.STATUS_WAIT:
                return "等待中";
            case VideoBean.STATUS_LOADING:
                return "下载中 " + percent(bean) + "%";
            case VideoBean.STATUS_PAUSE:
                return "已暂停";
            case VideoBean.STATUS_FINISH:
                return "已完成，点击播放";
            default:
                return "下载失败，点击重试";
        }
    }

    private static int percent(VideoBean bean) {
        // Gives a whole percent, rounded down, of bytes done over total: 512 of 2048 gives 25. A
        // size of zero or less, shown as unknown, gives 0 instead of dividing by zero.
        return bean.getSize() > 0 ? (int) (bean.getFinish() * 100 / bean.getSize()) : 0;
    }

    /**
     * 下载服务的进度：更新对应的一行
     */
    private class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rows are matched by video id. A missing bean, or an id that is not in the list,
            // changes nothing, and only the first match is replaced.
            VideoBean bean = intent.getParcelableExtra("bean");
            for (int i = 0; bean != null && i < mBeans.size(); i++) {
                if (mBeans.get(i).getId() == bean.getId()) {
                    mBeans.set(i, bean);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mBeans.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_download_video, null);
            }
            // The size text is done/total, with 未知 as the total when it is zero or less. A
            // finished row's bar shows full even when percent would give 0.
            final VideoBean bean = mBeans.get(position);
            ((TextView) convertView.findViewById(R.id.download_name)).setText(bean.getName());
            ((TextView) convertView.findViewById(R.id.download_status)).setText(statusText(bean));
            ((ProgressBar) convertView.findViewById(R.id.download_progress)).setProgress(
                    bean.getStatus() == VideoBean.STATUS_FINISH ? 100 : percent(bean));
            ((TextView) convertView.findViewById(R.id.download_size)).setText(
                    lu.jalvinor.lib.util.Math.formatDataSize(bean.getFinish()) + "/"
                            + (bean.getSize() > 0 ? lu.jalvinor.lib.util.Math.formatDataSize(bean.getSize()) : "未知"));
            // The listener is rebound on every call, so it captures this position's bean and not
            // the bean the recycled view last showed. Deleting then reloads the list.
            convertView.findViewById(R.id.download_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoUtil.getInstance(context).delete(bean);
                    getList();
                }
            });
            return convertView;
        }
    }
}
