package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CacheCourseAdapter;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.download.VideoUtil;
import lu.jalvinor.phone.view.media.VideoView;
import server.Server;

import static lu.jalvinor.phone.activity.CacheVideoChooseActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadVideoActivityTest {

    private final Server server = Courses.start();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCacheListCountsTheCourseAndItsVideosPlayFromStorageAndDelete() throws Exception {
        VideoUtil.getInstance(RuntimeEnvironment.getApplication()).addVideos(Courses.course(101, "Android 入门"), Arrays.asList(
                video(1011, 10111, 0, "1-1 课程介绍", "c101v1", 1),
                video(1012, 10121, 0, "2-1 Activity 生命周期", "/video/c101v3.mp4", 0)));
        // Starts the download service once, with flags 0 and start id 1, so it takes up the queued
        // videos.
        Robolectric.buildService(DownLoadServer.class).create().startCommand(0, 1);
        CourseDao dao = CourseDao.getInstance(RuntimeEnvironment.getApplication());
        // Polls for at most 200 × 50 ms = 10 s, until the stored size reaches 11280 + 4096 = 15376
        // bytes. 15376 / 1024 = 15.015625, which the row shows as 15.02KB, and 4096 bytes is the
        // "4KB/4KB" of the second video.
        for (int i = 0; i < 200 && dao.getVideoSize(101) < 11280 + 4096; i++) Courses.settle(50);

        // The cache list as CatchVideoActivity fills it.
        List<CacheCourseBean> courses = dao.getCacheCourses();
        CacheCourseBean course = courses.get(0);
        // The test sets the count and size itself because the bean from `getCacheCourses` is used
        // only as `CatchVideoActivity` would complete it.
        course.setNum(dao.getVideoNumber(course.getId()));
        course.setSize(dao.getVideoSize(course.getId()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null `convertView` makes the adapter inflate a new row for position 0.
        View row = new CacheCourseAdapter(host, courses).getView(0, null, null);
        assertEquals("Android 入门", text(row, R.id.cache_course_name));
        assertEquals("2个视频  15.02KB", text(row, R.id.cache_course_info));

        Intent intent = new Intent(host, DownLoadVideoActivity.class).putExtra("bean", course);
        Activity activity = Robolectric.buildActivity(DownLoadVideoActivity.class, intent).setup().get();
        assertEquals("Android 入门", text(activity.getWindow().getDecorView(), android.R.id.title));
        ListView list = (ListView) activity.findViewById(R.id.download_listview);
        // Both downloaded videos appear as laid-out children of the list.
        assertEquals(2, list.getChildCount());
        assertEquals("已完成，点击播放", text(list.getChildAt(1), R.id.download_status));
        assertEquals("4KB/4KB", text(list.getChildAt(1), R.id.download_size));

        // The stored path is read before any tap so that, after the delete, the test can check
        // this exact file is gone.
        String path = VideoPartDao.getInstance(activity).getValue("path", 10121, 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        VideoBean bean = play.getParcelableExtra("bean");
        assertEquals("file://" + path, bean.getUrl());
        Activity player = Robolectric.buildActivity(FullScreenVideoActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        for (int i = 0; i < 100 && !video.isPlaying(); i++) Courses.settle(50);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.layout_head).getVisibility());
        player.finish();

        list.getChildAt(1).findViewById(R.id.download_delete).performClick();
        // Runs the work that the delete posted to the main looper before the list, the file and
        // the count are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new File(path).exists());
        assertEquals(1, dao.getVideoNumber(101));
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Reads the text of the `TextView` with the given id under `parent`.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
