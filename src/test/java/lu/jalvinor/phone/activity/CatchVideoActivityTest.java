/*
 * Tests the screen that lists cached courses. With an empty cache it shows a notice and a button
 * that leads to the course index. The test then seeds the cache through VideoUtil.addVideos and
 * checks the count and size summary and that a row opens with the course in the "bean" extra.
 * Finally it adds a second course in CourseDao and fakes a return with RESULT_OK, so the screen
 * reloads while a row is being tapped. Each phase waits on Courses.settle for the asynchronous
 * list load.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.download.VideoUtil;
import lu.jalvinor.phone.fragment.CourseIndexFragment;
import server.Server;

import static lu.jalvinor.phone.activity.CacheVideoChooseActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class CatchVideoActivityTest {

    private final Server server = Courses.start();

    @After
    public void tearDown() {
        server.stop();
    }

    /** J41: with nothing cached the screen says so and leads to the courses; a cached course shows its count and size and opens its videos; a row tapped during a reload finds the list as the adapter last said. */
    @Test
    public void listsCachedCoursesWithCountAndSizeAndOpensOne() throws Exception {
        Activity empty = Robolectric.buildActivity(CatchVideoActivity.class).setup().get();
        Courses.settle(500);
        assertEquals("额哦，还无缓存视频哦", ((TextView) empty.findViewById(R.id.none_tag)).getText().toString());
        empty.findViewById(R.id.goto_download).performClick();
        Intent courses = shadowOf(empty).getNextStartedActivity();
        // Builds the activity from the intent that the empty screen started, to show that it lands
        // on the course index fragment.
        SecondIndexActivity home = Robolectric.buildActivity(SecondIndexActivity.class, courses).setup().get();
        Courses.settle(500);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.index_layout) instanceof CourseIndexFragment);

        VideoBean hls = video(1011, 10111, 0, "1-1 课程介绍", "c101v1", 1);
        // 11280 plus 4096 bytes is 15376 bytes, which is 15.015625 KB; the summary below rounds
        // this to 15.02KB for the two videos.
        hls.setSize(11280);
        VideoBean mp4 = video(1012, 10121, 0, "2-1 Activity 生命周期", "/video/c101v3.mp4", 0);
        mp4.setSize(4096);
        VideoUtil.getInstance(RuntimeEnvironment.getApplication()).addVideos(Courses.course(101, "Android 入门"), Arrays.asList(hls, mp4));
        Activity activity = Robolectric.buildActivity(CatchVideoActivity.class).setup().get();
        Courses.settle(500);
        ListView list = (ListView) activity.findViewById(R.id.cache_video_listview);
        assertEquals("Android 入门", ((TextView) list.getChildAt(0).findViewById(R.id.cache_course_name)).getText().toString());
        assertEquals("2个视频  15.02KB", ((TextView) list.getChildAt(0).findViewById(R.id.cache_course_info)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        CacheCourseBean bean = (CacheCourseBean) shadowOf(activity).getNextStartedActivityForResult().intent.getSerializableExtra("bean");
        assertEquals(101, bean.getId());

        // Back from it with a change: a row tapped before the reload reaches the main thread finds the list as it was.
        CourseDao.getInstance(activity).insert(102, "iOS 开发基础");
        shadowMainLooper().idle();
        ((CatchVideoActivity) activity).onActivityResult(0, Activity.RESULT_OK, null);
        // Polls, at most 50 times with 20 ms sleeps, until the adapter already reports the new
        // course. The tap below then lands before the main looper is idled again, while the
        // reload's main-thread part is still queued.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 1; i++) Thread.sleep(20);
        CacheVideoChooseActivityTest.tap(list, 10, list.getChildAt(0).getBottom() / 2f);
        shadowMainLooper().idle();
        // After the queue is idled, the list shows both courses.
        assertEquals(2, list.getCount());
    }
}
