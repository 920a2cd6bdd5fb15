/*
 * Manages the offline video cache: it builds each video's download address, asks the server for
 * its size, and adds selected videos to the database before starting DownLoadServer. Pause, resume
 * and delete only change the rows keyed by section id and order, and delete also removes the
 * video's files. One instance is kept per application context.
 */
package lu.jalvinor.phone.download;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.GetM3u8Info;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoPartDao;

/**
 * 离线缓存的操作：加入缓存、暂停、继续、删除；下载由 DownLoadServer 在后台做。
 */
public class VideoUtil {

    private static VideoUtil instance;
    private final Context app;

    private VideoUtil(Context app) {
        this.app = app;
    }

    public static synchronized VideoUtil getInstance(Context context) {
        // Compared by identity, so a different application context replaces the cached instance;
        // only the application context is stored.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new VideoUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 视频的下载地址：目录里的 url 对 m3u8 视频是 vid，对 mp4 是服务器上的路径
     */
    public static String getUrl(VideoBean bean) {
        String url = bean.getUrl();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Type 1 is an m3u8 video whose url is a vid, e.g. vid abc gives host +
        // /video/api/video_m3u8?modetype=0&vid=abc; other types append the server path to the
        // host.
        if (bean.getType() == 1) {
            return YLRequest.getHost() + "/video/api/video_m3u8?modetype=0&vid=" + url;
        }
        return YLRequest.getHost() + url;
    }

    /**
     * 视频的大小（字节），不知道为 -1。要联网，不能在主线程调用
     */
    public long getSize(VideoBean bean) {
        if (bean.getType() == 1) {
            return new GetM3u8Info().getSize(getUrl(bean));
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(getUrl(bean)).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                // Only a 200 reply gives a size, and getContentLengthLong itself returns -1 when
                // no length is sent; the connection is closed either way.
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLengthLong() : -1;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // Malformed URLs and network failures report an unknown size instead of throwing.
            return -1;
        }
    }

    /**
     * 视频文件所在的目录
     */
    static File getVideoDir(VideoBean bean) {
        // One folder per video, named secId_secOrder, e.g. section 12, order 3 gives 12_3; delete
        // removes the whole folder.
        return new File(FileUtils.getPath("video"), bean.getSecId() + "_" + bean.getSecOrder());
    }

    /**
     * 把选中的视频加入缓存列表并开始下载
     */
    public void addVideos(CourseBean course, List<VideoBean> beans) {
        CourseDao.getInstance(app).insert(course.getCrs_code(), course.getCrs_name());
        VideoDao dao = VideoDao.getInstance(app);
        for (VideoBean bean : beans) {
            // The copy gets the full address, so the caller's bean keeps its original url.
            VideoBean v = bean.copy();
            v.setUrl(getUrl(bean));
            dao.insert(v, course.getCrs_code());
        }
        startDownload();
    }

    public void pause(VideoBean bean) {
        VideoDao.getInstance(app).setStatus(bean.getSecId(), bean.getSecOrder(), VideoBean.STATUS_PAUSE);
    }

    public void resume(VideoBean bean) {
        VideoDao.getInstance(app).setStatus(bean.getSecId(), bean.getSecOrder(), VideoBean.STATUS_WAIT);
        startDownload();
    }

    /**
     * 删掉视频的记录和文件；课程没有视频了也删掉课程
     */
    public void delete(VideoBean bean) {
        VideoDao.getInstance(app).delete(bean.getSecId(), bean.getSecOrder());
        VideoPartDao.getInstance(app).delete(bean.getSecId(), bean.getSecOrder());
        deleteFiles(getVideoDir(bean));
        // Runs after the video row is gone, so the course counts as empty when this was its last
        // video.
        CourseDao.getInstance(app).deleteIfEmpty(bean.getCrsCode());
    }

    /**
     * 已下载视频在本机的播放地址
     */
    public String getLocalUrl(VideoBean bean) {
        if (bean.getType() == 1) {
            return new M3U8Util(app).getVideoURI(bean);
        }
        String path = VideoPartDao.getInstance(app).getValue("path", bean.getSecId(), bean.getSecOrder(), 0);
        return path == null ? bean.getUrl() : "file://" + path;
    }

    private void startDownload() {
        app.startService(new Intent(app, DownLoadServer.class));
    }

    private static void deleteFiles(File f) {
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because File.delete fails on a non-empty directory.
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                deleteFiles(c);
            }
        }
        f.delete();
    }
}
