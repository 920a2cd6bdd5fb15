/*
 * Shows a course's catalogue in a RecyclerView with sticky chapter headers and starts playback of
 * the chosen or the next video to watch. getCourseCatalog fetches the chapters, flattens each
 * video component into mBeans as an HVideoBean with its watch history, keys the chapters in
 * sectionBeanMap, and picks a start video from url_list. playVideo reports the click, marks the
 * row, builds a server URL or a local one for a downloaded part, and hands it to the
 * PlayVideoListener with the saved second. The list view, adapter, beans, listener, position and
 * second are static, so the static methods act on whatever the last instance to run findView,
 * initData and newInstance stored. A receiver registered from onResume to onPause updates one
 * row's download status.
 */
package lu.jalvinor.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.CacheVideoChooseActivity;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.adapter.ClassMenuAdapter;
import lu.jalvinor.phone.adapter.recycler.RecyclerItemClickListener;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoHistoryDao;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.download.M3U8Util;
import lu.jalvinor.phone.view.media.PlayController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程目录 fragment
 */
public class ClassMenuFragment extends BaseFragment {

    /**
     * Static so that the static playVideo and getListView can reach it; each instance overwrites
     * it in findView, and the adapter and beans in initData.
     */
    private static RecyclerView mListView;
    private static ClassMenuAdapter mAdapter;
    private CourseBean course;
    private static ArrayList<HVideoBean> mBeans;
    private Map<Integer, SectionBean> sectionBeanMap;
    /**
     * Unlike the course, the listener is kept only in this static field, which newInstance
     * replaces; playVideo skips the callback while it is null.
     */
    private static PlayVideoListener playListener;
    /**
     * Filled on a worker thread by getList with the course's downloaded videos and their finished
     * sizes; playVideo searches it for local m3u8 addresses.
     */
    private static List<VideoBean> mBeansDown;
    private TextView course_name_tv;
    /**
     * One receiver per instance, registered in onResume and unregistered in onPause.
     */
    private NotifyDataChangedReceiver receiver = new NotifyDataChangedReceiver();
    /**
     * The mBeans index last passed to playVideo; playNext steps on from it.
     */
    private static int nowPlayPosition = 0;

    /**
     * Set only by item clicks, so an automatic start from getCourseCatalog or playNext reuses
     * whatever value it last held.
     */
    static private int second;//切换视频时记录当前播放进度（秒）

    private static LinearLayout parent_layout;

    public static ClassMenuFragment newInstance(CourseBean course, PlayVideoListener playListener) {
        ClassMenuFragment fragment = new ClassMenuFragment();
        // The course goes in the arguments, so a fragment the system recreates still has it.
        Bundle args = new Bundle();
        args.putSerializable("course", course);
        fragment.setArguments(args);
        ClassMenuFragment.playListener = playListener;

        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_course_menu;
    }

    @Override
    protected void findView() {
        course = (CourseBean) getArguments().getSerializable("course");
        course_name_tv = (TextView) rootView.findViewById(R.id.course_name_tv);
        mListView = (RecyclerView) rootView.findViewById(android.R.id.list);
        parent_layout = (LinearLayout) rootView.findViewById(R.id.parent_layout);
    }

    @Override
    protected void initView() {
        setHideTitle(true);
        // A new list on each initView, created before getList's thread adds to it.
        mBeansDown = new ArrayList<>();

        course_name_tv.setText(course.getCrs_name());
        getList(course.getCrs_code());
    }

    private void getList(final long courseId) {
        new Thread() {
            @Override
            public void run() {
                VideoDao dao = VideoDao.getInstance(context);
                List<VideoBean> beans = dao.getVideos(courseId);
                for (int i = 0; i < beans.size(); i++) {
                    VideoBean v = beans.get(i);
                    beans.get(i).setFinish(dao.getVideoFinishSize(v.getSecId(), v.getSecOrder()));
                }
                // Added from the worker thread; if playVideo runs before this, the search finds no
                // match and the server URL stays.
                mBeansDown.addAll(beans);
            }
        }.start();
    }

    @Override
    protected void initData() {

        // mBeans is created here, and getCourseCatalog appends to it in catalogue order; the same
        // list is later given to the adapter.
        mBeans = new ArrayList<HVideoBean>();
        sectionBeanMap = new HashMap<Integer, SectionBean>();
        mAdapter = new ClassMenuAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mListView.addItemDecoration(headersDecor);

        getCourseCatalog();
    }

    @Override
    protected void setListener() {
        mListView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // position is taken as an index into mBeans, the list given to the adapter through
                // addAll.
                VideoBean bean = mBeans.get(position);

                // 判断此章节是否有视频
                if (bean == null || TextUtils.isEmpty(bean.getUrl())) {
                    UIToast.show(context, "课程尚未录制，敬请期待！");
                } else {
                    // Saves the current playback second before switching, and passes it to
                    // playView. The "nowSeconds" value must be there or the unboxing throws.
                    second = PlayController.getTime().get("nowSeconds");
                    playVideo(bean, position);
                }

            }
        }));

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        // The action carries the course code, so only download notices for this course reach the
        // receiver.
        IntentFilter filter = new IntentFilter("lu.jalvinor.download.notify." + course.getCrs_code());
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        getActivity().unregisterReceiver(receiver);
    }

    public void toDownLoad() {
        // Chapters are passed in HashMap value order, which has no defined sequence.
        ArrayList<SectionBean> sectionBeans = new ArrayList<SectionBean>(sectionBeanMap.values());
        Intent intent = new Intent(context, CacheVideoChooseActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("videos", mBeans);
        intent.putExtra("sections", sectionBeans);
        // Started through the hosting activity, so the result returns to that activity's
        // onActivityResult with ClassDetailsActivity.request_code.
        context.startActivityForResult(intent, ClassDetailsActivity.request_code);
        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
    }


    public static void playVideo(VideoBean bean, int position) {
        // Recorded first so that playNext continues from this row even if the listener is null.
        nowPlayPosition = position;
        Map<String, String> map = new HashMap<>();
        map.put("cmptId", "" + bean.getComID());
        // Reports the click for the component id; the response is ignored.
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {

            }
        }.postNoDialog("/course/addClick", map);

        mAdapter.setPlaying(position);

        VideoDao dao = VideoDao.getInstance(context);
        VideoBean playBean = bean.copy();
        // Type 1, any URL not ending in .mp4 by isMP4, plays through the host's m3u8 endpoint with
        // the stored url as vid; type 0 has the host put before its path, so "/a/b.mp4" becomes
        // host + "/a/b.mp4".
        if (playBean.getType() == 1) {
            String path = YLRequest.getHost() + "/video/api/video_m3u8?modetype=0&vid=" + playBean.getUrl();
            playBean.setUrl(path);
        } else {
            playBean.setUrl(YLRequest.getHost() + playBean.getUrl());
        }

        // 已下载的视频改用本地地址
        if (dao.isDownLoad(playBean.getSecId(), playBean.getSecOrder())) {
            VideoPartDao partDao = VideoPartDao.getInstance(context);
            if (playBean.getType() == 0) {
                String path = partDao.getValue("path", playBean.getSecId(), playBean.getSecOrder(), 0);
                File file = new File(path);
                if (file.exists() && !file.isDirectory()) {
                    playBean.setUrl("file://" + file.getPath());
                }
            } else {
                // The mBeansDown entry with the same section id and order gives the URL.
                for (int i = 0; i < mBeansDown.size(); i++) {
                    if (playBean.getSecId() == mBeansDown.get(i).getSecId()
                            && playBean.getSecOrder() == mBeansDown.get(i).getSecOrder()) {
                        // If several entries match, the last one wins; with no match the server
                        // URL stays.
                        playBean.setUrl(new M3U8Util(context).getVideoURI(mBeansDown.get(i)));
                    }
                }

            }
        }
        // With no listener nothing plays, but the position and the highlighted row are still
        // updated.
        if (playListener != null) {
            playListener.playView(playBean, second);
        }
    }

    /**
     * 播放下一个视频
     */
    public static void playNext() {
        // Does nothing on the last video: with 5 videos and position 4, 5 < 5 is false.
        if (nowPlayPosition + 1 < mBeans.size()) {
            playVideo(mBeans.get(nowPlayPosition + 1), nowPlayPosition + 1);
        }
    }

    /**
     * Receives the ready-to-play bean with its final URL and the second to start from.
     */
    public interface PlayVideoListener {
        void playView(VideoBean bean, int second);
    }

    public void getCourseCatalog() {
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + course.getCrs_code());
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {

                // Only the chapter map is cleared for each response; mBeans is created fresh in
                // initData.
                sectionBeanMap.clear();
                VideoHistoryDao historyDao = VideoHistoryDao.getInstance(context);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {


                        // Replaces the name set from the bean in initView with the server's name.
                        course_name_tv.setText(jsonObject.getString("crs_name"));

                        JSONArray sJArray = jsonObject.optJSONArray("result");
                        JSONArray urlArray = jsonObject.optJSONArray("url_list");

                        // With no chapters, the method returns before the adapter is filled or any
                        // video starts.
                        if (sJArray == null || sJArray == JSONObject.NULL || sJArray.length() < 1) {
                            return;
                        }
                        for (int i = 0; i < sJArray.length(); i++) {
                            if (sJArray.isNull(i)) {
                                continue;
                            }

                            JSONObject sJObj = sJArray.optJSONObject(i);

                            SectionBean sectionBean = new SectionBean();
                            sectionBean.setChpId(sJObj.optInt("chpId"));
                            sectionBean.setChpName(sJObj.optString("chpName"));
                            sectionBean.setChpSortIndex(sJObj.optLong("chpSortIndex"));
                            // Chapters are keyed by chpId, so a repeated id replaces the earlier
                            // chapter.
                            sectionBeanMap.put(sectionBean.getChpId(), sectionBean);

                            JSONArray sectJArray = sJObj.optJSONArray("leaf");
                            if (sectJArray == null || sectJArray == JSONObject.NULL || sectJArray.length() < 1) {
                                continue;
                            }
                            for (int j = 0; j < sectJArray.length(); j++) {
                                if (sectJArray.isNull(j)) {
                                    continue;
                                }
                                JSONObject leafObj = sectJArray.optJSONObject(j);
                                int secId = leafObj.optInt("secId");
                                JSONArray comArray = leafObj.optJSONArray("components");
                                if (comArray == null || comArray == JSONObject.NULL || comArray.length() < 1) {
                                    continue;
                                }

                                for (int k = 0; k < comArray.length(); k++) {
                                    if (comArray.isNull(k)) {
                                        continue;
                                    }
                                    JSONObject comObj = comArray.optJSONObject(k);
                                    HVideoBean componentBean = new HVideoBean();
                                    componentBean.setSectionID(sectionBean.getChpId());
                                    componentBean.setSecId(secId);
                                    // secOrder is the component's index in its section's array,
                                    // with null slots counted; secId plus secOrder is the key used
                                    // by the DAOs, the receiver and the mBeansDown search.
                                    componentBean.setSecOrder(k);
                                    componentBean.setDuration(comObj.optInt("duration"));
                                    componentBean.setName(comObj.optString("name"));
                                    componentBean.setSize(comObj.optLong("size"));
                                    componentBean.setUrl(comObj.optString("url"));
                                    componentBean.setComID(comObj.optInt("id"));
                                    componentBean.setLooked(historyDao.getHistory(componentBean.getSecId(), k));

                                    // Type 0 for .mp4 URLs and 1 otherwise; sizes of mp4
                                    // components are set to 0.
                                    componentBean.setType(isMP4(componentBean.getUrl()) ? 0 : 1);
                                    if (componentBean.getType() == 0) {
                                        componentBean.setSize(0L);
                                    }
                                    mBeans.add(componentBean);
                                }
                            }
                        }

                        // The adapter gets the chapter map for headers and the flat video list for
                        // rows.
                        mAdapter.putAll(sectionBeanMap);
                        mAdapter.addAll(mBeans);
                        mAdapter.notifyDataSetChanged();


                        //获取记录播放视频的下标
                        int k = 0;
                        boolean isHave = false;
                        // Finds the highest mBeans index whose trimmed url equals any url in
                        // url_list; matches at 2 and 5 give k = 5.
                        for (int i = 0; i < mBeans.size(); i++) {
                            VideoBean vb = mBeans.get(i);
                            if (vb == null || urlArray == null || urlArray.length() == 0) {
                                continue;
                            }
                            for (int j = 0; j < urlArray.length(); j++) {
                                JSONObject urlObj = urlArray.optJSONObject(j);
                                // A missing "url" throws, and a non-object entry gives null and
                                // then a NullPointerException; both land in the catch after the
                                // adapter is filled, so no video starts.
                                String url_a = urlObj.getString("url").trim();
                                String url_b = vb.getUrl().trim();
                                if (url_a.equals(url_b)) {
                                    k = (i >= k) ? i : k;
                                    isHave = true;
                                }
                            }
                        }

                        //播放视频
                        if (isHave) {
                            // If url_list has more entries than there are videos, or the last
                            // video was the last watched, the last video is played.
                            if (urlArray.length() == 0 || urlArray.length() > mBeans.size() || k + 1 == mBeans.size()) {
                                playVideo(mBeans.get(mBeans.size() - 1), mBeans.size() - 1);
                            } else {
                                playVideo(mBeans.get(k+1), k+1);
                            }
                        } else if (mBeans.size() > 0) {
                            // With no history match, the first video plays.
                            playVideo(mBeans.get(0), 0);
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.postNoDialog("/course/course_catalog", map);
    }


    private boolean isMP4(String url) {
        // Needs one or more non-whitespace characters ending in ".mp4" across the whole string:
        // "Video.MP4" matches, "a b.mp4" does not, and "" is type 1.
        Pattern pattern = Pattern.compile("([^\\s]+(\\.(?i)(mp4|MP4))$)");
        Matcher matcher = pattern.matcher(url.toLowerCase());
        return matcher.matches();
    }

    private class NotifyDataChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a Parcelable under "bean"; only the first row with the same secId and
            // secOrder gets its status copied and redrawn.
            VideoBean videoBean = intent.getParcelableExtra("bean");
            if (videoBean != null) {
                for (int i = 0; i < mBeans.size(); i++) {
                    HVideoBean v = mBeans.get(i);
                    if (videoBean.getSecId() == v.getSecId() &&
                            videoBean.getSecOrder() == v.getSecOrder()) {
                        v.setStatus(videoBean.getStatus());
                        mAdapter.setItem(i, v);
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }


    /**
     * As a non-static inner class, each HVideoBean holds a reference to the fragment that created
     * it; looked carries the watch history read from VideoHistoryDao.
     */
    public class HVideoBean extends VideoBean {
        private long looked;

        public long getLooked() {
            return looked;
        }

        public void setLooked(long looked) {
            this.looked = looked;
        }
    }

    /**
     * Detaches the list from parent_layout and gives it a partly transparent black background
     * (alpha 0x70) before returning it for the caller to attach elsewhere.
     */
    public static RecyclerView getListView(){
        parent_layout.removeView(mListView);
        mListView.setBackgroundColor(Color.parseColor("#70000000"));
        return mListView;
    }

    public static List<ClassMenuFragment.HVideoBean> getVideoList(){
        // Returns the static list itself, so changes made by the caller show in this fragment's
        // rows.
        return mBeans;
    }

}
