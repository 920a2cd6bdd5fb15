/*
 * Tests the screen where a user picks course videos to download for offline viewing. Each test
 * builds the video and section lists that the catalogue passes in, and may insert a video into
 * VideoDao first to mark it as already cached. It then opens the chooser with open(), which waits
 * for the loading dialog to close, and taps rows with synthetic touch events. The checks cover the
 * sizes shown, the hidden checkbox of a cached video, the select-all label, the two dialogs shown
 * off wifi, and the queue that the start button writes to VideoDao together with the
 * DownLoadServer it starts.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.download.DownLoadServer;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheVideoChooseActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so this initializer starts a separate
     * server for each test, and tearDown stops it.
     */
    private final Server server = Courses.start();

    @After
    public void tearDown() {
        server.stop();
    }

    /** A video of the seeded course 101 as the catalogue tab hands it over. */
    static VideoBean video(int chpId, int secId, int order, String name, String url, int type) {
        VideoBean v = new VideoBean();
        v.setSectionID(chpId);
        v.setSecId(secId);
        v.setSecOrder(order);
        v.setName(name);
        v.setUrl(url);
        v.setType(type);
        return v;
    }

    @Test
    public void choosingTwoVideosShowsSizesSkipsCachedOnesAndQueuesThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<VideoBean> videos = new ArrayList<VideoBean>();
        videos.add(video(1011, 10111, 0, "1-1 课程介绍", "c101v1", 1));
        videos.add(video(1011, 10111, 1, "1-2 安装工具", "c101v2", 1));
        videos.add(video(1012, 10121, 0, "2-1 Activity 生命周期", "/video/c101v3.mp4", 0));
        ArrayList<SectionBean> sections = new ArrayList<SectionBean>();
        for (int id : new int[]{1011, 1012}) {
            SectionBean s = new SectionBean();
            s.setChpId(id);
            s.setChpName(id == 1011 ? "第一章 开发环境" : "第二章 第一个应用");
            sections.add(s);
        }
        VideoDao dao = VideoDao.getInstance(app);
        // Puts the second video in VideoDao under course 101 before the screen opens, so the
        // screen treats it as already cached.
        dao.insert(videos.get(1), 101);

        Activity activity = open(videos, sections);
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Sizes keep at most two decimals: 11280 bytes is 11.015625 KB and shows as 11.02KB, while
        // an exact 4 KB shows without decimals.
        assertEquals("11.02KB", size(list, 0));
        assertEquals("4KB", size(list, 2));
        // Row 1 is the pre-inserted video; its checkbox is hidden, so it cannot be chosen again.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.checkbox).getVisibility());

        // Tapping the cached row 1 changes nothing. With rows 0 and 2 checked, every choosable
        // video is selected, so the right button switches to its deselect-all text.
        tap(list, 0);
        tap(list, 1);
        tap(list, 2);
        assertEquals("取消全选", ((TextView) activity.findViewById(R.id.right_button)).getText().toString());

        // Marks the connection as wifi, so the start button queues the videos without showing
        // either network dialog.
        Courses.wifi();
        activity.findViewById(R.id.start_download).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(DownLoadServer.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        List<VideoBean> queued = dao.getVideos(101);
        // Three rows: the pre-inserted video plus the two just chosen. The cached one comes first,
        // so the chosen ones are at indexes 1 and 2.
        assertEquals(3, queued.size());
        // The bare id "c101v1" of a type-1 video has been turned into the host's video_m3u8 API
        // URL with vid=c101v1.
        assertEquals(YLRequest.getHost() + "/video/api/video_m3u8?modetype=0&vid=c101v1", queued.get(1).getUrl());
        assertEquals(YLRequest.getHost() + "/video/c101v3.mp4", queued.get(2).getUrl());
        assertEquals(VideoBean.STATUS_WAIT, queued.get(2).getStatus());
    }

    @Test
    public void offWifiTheWifiOnlySettingRefusesAndOtherwiseTheUserIsAsked() throws Exception {
        ArrayList<VideoBean> videos = new ArrayList<VideoBean>();
        videos.add(video(1012, 10121, 0, "2-1 Activity 生命周期", "/video/c101v3.mp4", 0));
        SectionBean s = new SectionBean();
        s.setChpId(1012);
        ArrayList<SectionBean> sections = new ArrayList<SectionBean>();
        sections.add(s);
        Activity activity = open(videos, sections);
        // With a single video, the right button selects it, so the start button has something to
        // queue.
        activity.findViewById(R.id.right_button).performClick();

        // This test does not call Courses.wifi(). With member 1 set, the dialog refuses the
        // download, and its negative button leaves the queue empty.
        WifiKeeper.setMember(1);
        activity.findViewById(R.id.start_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(title(dialog).startsWith("您已禁止非WIFI网络播放/下载视频"));
        dialog.findViewById(R.id.dialog_ui_negative).performClick();
        assertTrue(VideoDao.getInstance(activity).getVideos(101).isEmpty());

        // With member 0 set, the dialog asks instead of refusing. Its negative button, labelled
        // 继续, continues the download, so the screen finishes and the single video is queued.
        WifiKeeper.setMember(0);
        activity.findViewById(R.id.start_download).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(title(dialog).startsWith("您正在使用非WiFi网络播放/下载"));
        assertEquals("继续", ((TextView) dialog.findViewById(R.id.dialog_ui_negative)).getText().toString());
        dialog.findViewById(R.id.dialog_ui_negative).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, VideoDao.getInstance(activity).getVideos(101).size());
    }

    @Test
    public void aChapterTapChecksItsVideosButNotACachedOne() throws Exception {
        ArrayList<VideoBean> videos = new ArrayList<VideoBean>();
        videos.add(video(1011, 10111, 0, "1-1 课程介绍", "c101v1", 1));
        videos.add(video(1011, 10111, 1, "1-2 安装工具", "c101v2", 1));
        SectionBean s = new SectionBean();
        s.setChpId(1011);
        ArrayList<SectionBean> sections = new ArrayList<SectionBean>();
        sections.add(s);
        VideoDao.getInstance(RuntimeEnvironment.getApplication()).insert(videos.get(1), 101);
        Activity activity = open(videos, sections);
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Draws the list once before tapping, and then taps halfway between the list's top edge
        // and the top of the first row, which is the space above the first video where the chapter
        // row sits.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(list, list.getWidth() / 2f, list.getChildAt(0).getTop() / 2f);
        // The chapter tap checks the first video but leaves the already cached second one
        // unchecked.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_ui_title)).getText().toString();
    }

    /** Opens the chooser as the catalogue tab does and waits until its progress dialog closes. */
    private static Activity open(ArrayList<VideoBean> videos, ArrayList<SectionBean> sections) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CacheVideoChooseActivity.class);
        intent.putExtra("course", Courses.course(101, "Android 入门"));
        intent.putExtra("videos", videos);
        intent.putExtra("sections", sections);
        Activity activity = Robolectric.buildActivity(CacheVideoChooseActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Polls at most 100 times with 50 ms sleeps, about five seconds in total, idling the main
        // looper each time so results posted from background threads are handled. If the dialog is
        // still showing after that, the activity is returned anyway.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static String size(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.cache_video_size)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        View child = list.getChildAt(position);
        // Taps the centre of the child, using the child's bounds in the list's own coordinates.
        tap(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    /** A finger's tap at x, y of a list. */
    static void tap(View list, float x, float y) {
        // The down and up events are 50 ms apart at the same point, so they make a tap and not a
        // drag or a long press. Idling afterwards runs any click handling that the list posted to
        // the main looper.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
