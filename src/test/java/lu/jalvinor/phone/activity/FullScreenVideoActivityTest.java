package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoHistoryDao;
import lu.jalvinor.phone.view.media.PlayController;
import lu.jalvinor.phone.view.media.VideoView;
import server.Server;

import static lu.jalvinor.phone.activity.CacheVideoChooseActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {

    private final Server server = Courses.start();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theVideoPlaysPausesSeeksKeepsHistoryAndReportsProgress() throws Exception {
        Courses.login();
        VideoBean bean = video(1012, 10121, 0, "2-1 Activity 生命周期", YLRequest.getHost() + "/video/c101v3.mp4", 0);
        bean.setComID(101211);
        bean.setDuration(29);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity.class).putExtra("bean", bean);
        Activity activity = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup().get();
        VideoView video = (VideoView) activity.findViewById(R.id.video_view);
        PlayController controller = (PlayController) activity.findViewById(R.id.media_controller);
        for (int i = 0; i < 100 && !video.isPlaying(); i++) Courses.settle(50);
        assertTrue(video.isPlaying());
        assertEquals(640, video.getVideoWidth());
        assertTrue(VideoHistoryDao.getInstance(activity).getHistory(10121, 0) >= 0);

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The bars hide with the system UI; a tap on the video brings them back.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("00:03", text(activity, R.id.time_current_tv));
        assertEquals("00:30", text(activity, R.id.time_total_tv));
        activity.findViewById(R.id.play_pause_btn).performClick();
        assertFalse(video.isPlaying());
        int paused = video.getCurrentPosition();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, video.getCurrentPosition());

        SeekBar bar = (SeekBar) activity.findViewById(R.id.progress_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        drag.onStopTrackingTouch(bar);
        assertEquals(15000, video.getCurrentPosition());

        // As the course screen does for the video it plays.
        controller.getUP(101, 10121, 101211);
        controller.startTimer();
        Courses.settle(1000);
        controller.stopTimer();
        JSONArray watched = Courses.post("/course/learnRecord", "start", "1", "size", "10")
                .getJSONObject("result").getJSONArray("resultList");
        assertEquals(101, watched.getJSONObject(0).getInt("crs_id"));
        assertEquals(10121, watched.getJSONObject(0).getInt("sec_id"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
