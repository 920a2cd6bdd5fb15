/*
 * Exercises the course screen's video player under Robolectric against a local server that
 * `Courses.start` brings up for each test instance and `tearDown` stops. Most tests log in, open
 * `ClassDetailsActivity` with a course extra, and wait until its `VideoView` plays. They then
 * drive the player controls, advance the main looper clock, and check the results in the views, in
 * `VideoHistoryDao`, or in the server's learning records fetched by `learnRecord`. One test counts
 * the player's clock threads before the screen opens and after it is destroyed.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.fragment.ClassMenuFragment;
import lu.jalvinor.phone.db.VideoHistoryDao;
import lu.jalvinor.phone.view.media.PlayController;
import lu.jalvinor.phone.view.media.VideoView;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailsVideoTest {

    /**
     * JUnit builds a new instance for each test method, so this initialiser starts a fresh server
     * per test, and `tearDown` stops it.
     */
    private final Server server = Courses.start();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the course screen for the course, as the course lists do. */
    private static ActivityController<ClassDetailsActivity> open(int code, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetailsActivity.class)
                .putExtra("course", Courses.course(code, name));
        // `setup()` runs the activity through creation and resume, so the player views exist when
        // the caller reads them.
        return Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup();
    }

    /** Waits (at most 5 s) for the course screen's video to play. */
    private static VideoView playing(ClassDetailsActivity details) throws InterruptedException {
        VideoView video = (VideoView) details.findViewById(R.id.video_view);
        // Polls 100 times at 50 ms, which gives the 5 s limit, and stops at the first check that
        // finds the video playing. The view is returned even if it never plays, so each caller
        // asserts `isPlaying` itself.
        for (int i = 0; i < 100 && !video.isPlaying(); i++) Courses.settle(50);
        return video;
    }

    /** The student's learning records, latest first. */
    private static JSONArray learnRecord() throws Exception {
        // Asks the server for page 1 with 10 rows and returns the list under `result.resultList`,
        // so only the ten newest records are seen.
        return Courses.post("/course/learnRecord", "start", "1", "size", "10")
                .getJSONObject("result").getJSONArray("resultList");
    }

    /** J32: the course's first video plays in the course screen; pause, seek, full screen, progress, history. */
    @Test
    public void theCourseVideoPlaysPausesSeeksGoesFullScreenAndReportsProgress() throws Exception {
        Courses.login();
        Courses.wifi();
        ActivityController<ClassDetailsActivity> controller = open(102, "Android 进阶实战");
        ClassDetailsActivity details = controller.get();
        VideoView video = playing(details);
        assertTrue(video.isPlaying());
        // A zero-or-more history value for section 10211, order 0, shows the screen recorded this
        // section's video as the one it chose.
        assertTrue(VideoHistoryDao.getInstance(details).getHistory(10211, 0) >= 0);

        // Advancing the main looper by 3 s moves the player clock, so the current-time label
        // should read 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", ((TextView) details.findViewById(R.id.time_current_tv)).getText().toString());
        // 09:01 is 541 s, the 541000 ms length the seek check below relies on.
        assertEquals("09:01", ((TextView) details.findViewById(R.id.time_total_tv)).getText().toString());
        details.findViewById(R.id.play_pause_btn).performClick();
        assertFalse(video.isPlaying());
        int paused = video.getCurrentPosition();
        // With the video paused, 2 s more of looper time must leave the position where it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, video.getCurrentPosition());
        SeekBar bar = (SeekBar) details.findViewById(R.id.progress_bar);
        // The listener is taken from the shadow so the test can call the start and stop drag
        // callbacks around `setProgress`, as a real drag would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        // The expected position treats progress as thousandths of the length: 541000 × 50 / 1000 =
        // 27050 ms.
        assertEquals(541000 * 50 / 1000, video.getCurrentPosition());

        details.findViewById(R.id.full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, details.getRequestedOrientation());
        // Requesting landscape does not change the configuration by itself, so the test switches
        // the qualifiers and passes the change through the controller before checking the
        // full-screen layout.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, details.findViewById(R.id.class_bottom).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.title_menu_btn).getVisibility());
        // In full screen the video's layout height must equal the display height.
        assertEquals(details.getResources().getDisplayMetrics().heightPixels, video.getLayoutParams().height);

        // The timer reports the watched part every 10 s, once the video's length is known.
        Courses.settle(10500);
        // Index 0 is the newest record, which should be the one the 10 s timer just sent for this
        // section.
        JSONObject watched = learnRecord().getJSONObject(0);
        assertEquals(102, watched.getInt("crs_id"));
        assertEquals(10211, watched.getInt("sec_id"));
        // Pauses the activity before `tearDown` stops the server.
        controller.pause();
    }

    /** J31: when the last video watched is the course's last one, that one is chosen again. */
    @Test
    public void afterTheCoursesLastVideoThatOneIsChosen() throws Exception {
        Courses.login();
        Courses.wifi();
        // Records section 10221 as 100 % watched before the screen opens, so the screen's choice
        // of the next video starts from that last record.
        Courses.post("/course/updateProgressTimely", "crs_id", "102", "sec_id", "10221", "cmpt_id", "102211",
                "percent", "100", "uuid", "u1");
        ActivityController<ClassDetailsActivity> controller = open(102, "Android 进阶实战");
        assertTrue(playing(controller.get()).isPlaying());
        assertTrue(VideoHistoryDao.getInstance(controller.get()).getHistory(10221, 0) >= 0);
        controller.pause();
    }

    /** Of two downloaded videos in one section, the one tapped plays from its own copy. */
    @Test
    public void aDownloadedVideoPlaysItsOwnCopy() throws Exception {
        // Stores two finished copies in section 10111 of course 101: order 0 with URL c101v1 and
        // order 1 with c101v2.
        VideoDao dao = VideoDao.getInstance(RuntimeEnvironment.getApplication());
        for (int order = 0; order < 2; order++) {
            VideoBean v = new VideoBean();
            v.setSecId(10111);
            v.setSecOrder(order);
            v.setUrl("c101v" + (order + 1));
            dao.insert(v, 101);
            dao.setStatus(10111, order, VideoBean.STATUS_FINISH);
        }
        // A one-element array lets the lambda record the URL, since a local captured by a lambda
        // must be effectively final.
        final String[] played = new String[1];
        Courses.host(ClassMenuFragment.newInstance(Courses.course(101, "Android 入门"), (bean, second) -> played[0] = bean.getUrl()));
        // Playing the first list entry at second 0 must hand over the order-0 copy, c101v1, not
        // the other copy in the same section.
        ClassMenuFragment.playVideo(ClassMenuFragment.getVideoList().get(0), 0);
        assertEquals("c101v1", played[0]);
    }

    /** The player's clock thread ends when its screen is closed. */
    @Test
    public void theClockThreadEndsWithTheScreen() throws Exception {
        // The count is taken first so clock threads left by other tests do not affect the
        // comparison.
        int before = clocks();
        open(101, "Android 入门").pause().stop().destroy();
        // Gives the clock thread 1.5 s to notice the destroyed screen and end.
        Courses.settle(1500);
        assertEquals(before, clocks());
    }

    private static int clocks() {
        int n = 0;
        // `getAllStackTraces` returns only live threads, so a clock thread that has ended is no
        // longer counted.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof PlayController.TimeThread) n++;
        return n;
    }

    /** J32: a video refused on mobile data, its length unknown, is not reported as watched. */
    @Test
    public void aVideoRefusedOnMobileDataIsNotReported() throws Exception {
        Courses.login();
        // -1 is the value the Wi-Fi switch in the settings screen stores when it is turned off
        // (see `IndexActivityTest`).
        WifiKeeper.setMember(-1);
        // Resets the player's static length to 0, so a value left by an earlier test cannot make
        // this video's length known.
        ReflectionHelpers.setStaticField(PlayController.class, "mDuration", 0L);
        ActivityController<ClassDetailsActivity> controller = open(103, "iOS 开发基础");
        Courses.settle(1000);
        // Confirms the dialog that the screen shows for this video.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ui_positive).performClick();
        Courses.settle(1000);
        JSONArray rows = learnRecord();
        // No record of any kind may belong to course 103.
        for (int i = 0; i < rows.length(); i++) assertNotEquals(103, rows.getJSONObject(i).getInt("crs_id"));
        controller.pause();
    }
}
