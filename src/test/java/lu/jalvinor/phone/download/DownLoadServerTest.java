/*
 * Runs the download service under Robolectric against a local stub server and checks what it
 * leaves in VideoDao, VideoPartDao and on disk. setUp starts the stub on a free port and points
 * YLRequest.SERVER at it. It then queues two videos of course 101 through VideoUtil: an HLS video
 * (type 1) and an MP4 (type 0). Each test may pause, resume or add videos, then calls runService.
 * The downloaded bytes are compared with the stub's own files under FILES.
 */
package lu.jalvinor.phone.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoPartDao;
import server.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServerTest {

    /**
     * Relative to the working directory; the tests read the expected bytes of each segment and of
     * sample.mp4 from here.
     */
    private static final File FILES = new File("stubs/server/files/video");
    private Server server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final VideoDao dao = VideoDao.getInstance(RuntimeEnvironment.getApplication());
    private final VideoPartDao parts = VideoPartDao.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Type 1 with a bare name as its url; the first test expects its three segments to come from
     * /video/hls/seg<n>.ts.
     */
    private final VideoBean hls = video(10111, 0, "c101v1", 1);
    /**
     * Type 0 with a path url; it is stored as one part, index 0, whose full size the tests expect
     * to be 4096 bytes.
     */
    private final VideoBean mp4 = video(10121, 0, "/video/c101v3.mp4", 0);

    @Before
    public void setUp() {
        // Port 0 lets the stub take any free port, read back through port() on the next line.
        server = Server.start(0);
        // Requests find the stub through this property, so it must be set before addVideos queues
        // anything.
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
        CourseBean course = new CourseBean();
        course.setCrs_code(101);
        course.setCrs_name("Android 入门");
        // Both videos go under course 101; the first test listens on ACTION_NOTIFY plus this code.
        VideoUtil.getInstance(app).addVideos(course, Arrays.asList(hls, mp4));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Name and url are the same string, and crsCode is fixed at 101 to match the course queued in
     * setUp.
     */
    static VideoBean video(int secId, int order, String url, int type) {
        VideoBean v = new VideoBean();
        v.setSecId(secId);
        v.setSecOrder(order);
        v.setName(url);
        v.setUrl(url);
        v.setType(type);
        v.setCrsCode(101);
        return v;
    }

    /** Runs the service until its worker has nothing left to do. */
    static void runService() throws Exception {
        // create then startCommand with flags 0 and startId 1, as the system would start it.
        Robolectric.buildService(DownLoadServer.class).create().startCommand(0, 1);
        // The pause lets the worker thread start, so it shows up in getAllStackTraces. Each thread
        // named DownLoadServer is then joined for up to 10 s.
        Thread.sleep(100);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("DownLoadServer")) t.join(10000);
        }
        // Broadcasts sent while downloading wait on the main looper; idling it runs the receivers
        // before any assertion reads progress.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fetchesTheHlsVideoBySegmentAndTheMp4AsAFileWithProgress() throws Exception {
        final List<Long> progress = new ArrayList<Long>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VideoBean bean = intent.getParcelableExtra("bean");
                // Packs status and finished bytes into one number, e.g. STATUS_FINISH with 11280
                // bytes gives STATUS_FINISH*100000+11280; this holds while finish stays under
                // 100000.
                progress.add(bean.getStatus() * 100000L + bean.getFinish());
            }
        }, new IntentFilter(DownLoadServer.ACTION_NOTIFY + 101));
        runService();

        // Order 0 of section 10111 is expected to have one part row for each of the three playlist
        // segments.
        List<VideoPartDao.Part> segments = parts.getParts(10111, 0);
        assertEquals(3, segments.size());
        for (VideoPartDao.Part p : segments) {
            assertTrue(p.url.endsWith("/video/hls/seg" + p.index + ".ts"));
            assertArrayEquals(Files.readAllBytes(new File(FILES, "hls/seg" + p.index + ".ts").toPath()),
                    Files.readAllBytes(new File(p.path).toPath()));
        }
        // The HLS video's finished size must be 11280, the same figure its FINISH broadcast
        // carries below.
        assertEquals(11280, dao.getVideoFinishSize(10111, 0));
        assertTrue(dao.isDownLoad(10111, 0));
        // The local playlist must keep the #EXTM3U header and name each segment's local path, so
        // playback reads from disk.
        String local = new String(Files.readAllBytes(new File(VideoUtil.getInstance(app).getLocalUrl(hls)).toPath()), "UTF-8");
        assertTrue(local.startsWith("#EXTM3U") && local.contains("#EXTINF:10.000,\n" + segments.get(2).path));

        // The MP4's single part row holds the file path; its bytes must equal sample.mp4.
        assertArrayEquals(Files.readAllBytes(new File(FILES, "sample.mp4").toPath()),
                Files.readAllBytes(new File(parts.getValue("path", 10121, 0, 0)).toPath()));
        assertTrue(dao.isDownLoad(10121, 0));
        // A LOADING broadcast with zero finished bytes is expected before any data arrives.
        assertTrue(progress.contains(VideoBean.STATUS_LOADING * 100000L));
        assertTrue(progress.contains(VideoBean.STATUS_FINISH * 100000L + 11280));
        assertTrue(progress.contains(VideoBean.STATUS_FINISH * 100000L + 4096));
    }

    @Test
    public void aPausedVideoWaitsAndOnResumeFetchesOnlyTheBytesItLacks() throws Exception {
        // Paused before the run: the service downloads the HLS video but leaves the MP4 untouched,
        // with 0 bytes done.
        VideoUtil.getInstance(app).pause(mp4);
        runService();
        assertTrue(dao.isDownLoad(10111, 0));
        assertEquals(VideoBean.STATUS_PAUSE, dao.getVideo(10121, 0).getStatus());
        assertEquals(0, dao.getVideoFinishSize(10121, 0));

        // As if the first 1000 bytes had come before the pause (zeros, to tell them apart).
        File file = new File(VideoUtil.getVideoDir(mp4), "video.mp4");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1000]);
        out.close();
        // The part row claims 1000 of 4096 bytes done, so a resumed download should ask only for
        // bytes 1000 to 4095, which is 3096 bytes.
        VideoPartDao.Part p = new VideoPartDao.Part();
        p.url = dao.getVideo(10121, 0).getUrl();
        p.path = file.getPath();
        p.size = 4096;
        p.finish = 1000;
        parts.insert(10121, 0, Arrays.asList(p));

        VideoUtil.getInstance(app).resume(mp4);
        // resume only marks the video as waiting; nothing is fetched until the service runs.
        assertEquals(VideoBean.STATUS_WAIT, dao.getVideo(10121, 0).getStatus());
        runService();
        byte[] sample = Files.readAllBytes(new File(FILES, "sample.mp4").toPath());
        byte[] got = Files.readAllBytes(file.toPath());
        assertEquals(4096, got.length);
        // The leading zeros survive, so the service appended to the file rather than fetching it
        // again from the start.
        assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
        assertArrayEquals(Arrays.copyOfRange(sample, 1000, 4096), Arrays.copyOfRange(got, 1000, 4096));
        assertTrue(dao.isDownLoad(10121, 0));
    }

    @Test
    public void aMissingVideoFailsExitPausesTheQueueAndDeleteRemovesRowsAndFiles() throws Exception {
        // A second order of section 10111 whose name the stub does not serve.
        VideoBean missing = video(10111, 1, "no-such-vid", 1);
        CourseBean course = new CourseBean();
        course.setCrs_code(101);
        // With the HLS video paused, the run handles only the missing video and the MP4.
        VideoUtil.getInstance(app).pause(hls);
        VideoUtil.getInstance(app).addVideos(course, Arrays.asList(missing));
        runService();
        // The failed video ends in ERROR while the MP4 still completes, so one failure does not
        // stop the rest of the queue.
        assertEquals(VideoBean.STATUS_ERROR, dao.getVideo(10111, 1).getStatus());
        assertTrue(dao.isDownLoad(10121, 0));
        assertEquals(VideoBean.STATUS_PAUSE, dao.getVideo(10111, 0).getStatus());

        VideoUtil.getInstance(app).resume(hls);
        // The HLS video was waiting again after resume; pauseAllVideo sets it back to PAUSE but
        // leaves the finished MP4 as FINISH.
        VideoDao.pauseAllVideo();
        assertEquals(VideoBean.STATUS_PAUSE, dao.getVideo(10111, 0).getStatus());
        assertEquals(VideoBean.STATUS_FINISH, dao.getVideo(10121, 0).getStatus());

        // The path is read before delete, because delete removes the part rows that hold it.
        File file = new File(parts.getValue("path", 10121, 0, 0));
        VideoUtil.getInstance(app).delete(mp4);
        assertEquals(null, dao.getVideo(10121, 0));
        assertTrue(parts.getParts(10121, 0).isEmpty());
        assertTrue(!file.exists());
    }
}
