/*
 * Runs one background thread that downloads waiting videos one at a time, oldest first. For each
 * video it sets the loading status, builds and stores the part list on the first attempt, and then
 * downloads each unfinished part with an HTTP Range request from its saved byte count. If the
 * row's status leaves loading, or the row is deleted, the worker stops after the current buffer.
 * Progress goes to both tables and is broadcast to the app.
 */
package lu.jalvinor.phone.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoPartDao;

/**
 * 下载服务：一个接一个地下载等待中的视频。m3u8 视频按分片下载，mp4 下载成一个文件；
 * 每片记下已下载的字节，暂停后继续时从断点接着下载。
 * 状态和进度用广播 "lu.jalvinor.download.notify." + 课程id 发出，extra "bean" 是视频。
 */
public class DownLoadServer extends Service {

    public static final String ACTION_NOTIFY = "lu.jalvinor.download.notify.";
    /** 进度广播的最小间隔 */
    private static final long NOTIFY_INTERVAL = 500;

    private Thread worker;
    private volatile boolean stopped;
    private VideoDao dao;
    private VideoPartDao partDao;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dao = VideoDao.getInstance(this);
        partDao = VideoPartDao.getInstance(this);
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // Synchronized and guarded by isAlive, so repeated start commands never run two workers. A
        // command that arrives while a worker runs only lets the existing loop pick up newly
        // queued videos.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread("DownLoadServer") {
                @Override
                public void run() {
                    VideoBean video;
                    while (!stopped && (video = dao.getNextWait()) != null) {
                        download(video);
                    }
                    stopSelf();
                }
            };
            worker.start();
        }
        // Not sticky: the system does not restart the service after killing it, so downloads go on
        // only at the next start command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    private void download(VideoBean video) {
        int secId = video.getSecId(), secOrder = video.getSecOrder();
        // Writing and then re-reading the status detects a row deleted just before: the update
        // changes nothing and isStatus returns false.
        dao.setStatus(secId, secOrder, VideoBean.STATUS_LOADING);
        if (!isStatus(secId, secOrder, VideoBean.STATUS_LOADING)) {
            return;//刚被删掉
        }
        notify(secId, secOrder);
        try {
            List<VideoPartDao.Part> parts = partDao.getParts(secId, secOrder);
            // Parts are built only on the first attempt. Later attempts reuse the stored list with
            // each part's saved finish.
            if (parts.isEmpty()) {
                File dir = VideoUtil.getVideoDir(video);
                dir.mkdirs();
                // Type 1 is fetched as an m3u8 playlist of segments; any other type is fetched as
                // a single mp4 part of unknown size.
                if (video.getType() == 1) {
                    parts = new M3U8Util(this).getParts(video.getUrl(), dir);
                } else {
                    VideoPartDao.Part p = new VideoPartDao.Part();
                    p.url = video.getUrl();
                    p.path = new File(dir, "video.mp4").getPath();
                    p.size = -1;
                    parts = new ArrayList<VideoPartDao.Part>();
                    parts.add(p);
                }
                partDao.insert(secId, secOrder, parts);
            }
            for (VideoPartDao.Part p : parts) {
                // A part with a known size and finish at or past it is complete and skipped. A
                // size of -1 never counts as done.
                if (p.size >= 0 && p.finish >= p.size) {
                    continue;
                }
                if (!downloadPart(video, parts, p)) {
                    // 暂停、删除或服务停止：已下载的部分留着，继续时接着下
                    if (stopped && isStatus(secId, secOrder, VideoBean.STATUS_LOADING)) {
                        dao.setStatus(secId, secOrder, VideoBean.STATUS_WAIT);
                    }
                    notify(secId, secOrder);
                    return;
                }
            }
            long total = finished(parts);
            dao.setFinish(secId, secOrder, total, total);
            dao.setStatus(secId, secOrder, VideoBean.STATUS_FINISH);
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, from the playlist or from a part, marks the video as error. Bytes
            // already downloaded stay recorded in the tables.
            dao.setStatus(secId, secOrder, VideoBean.STATUS_ERROR);
        }
        notify(secId, secOrder);
    }

    /**
     * 下载一片（从已下载处接着下），false 表示中途停下（暂停、删除、服务停止）
     */
    private boolean downloadPart(VideoBean video, List<VideoPartDao.Part> parts, VideoPartDao.Part p)
            throws IOException {
        int secId = video.getSecId(), secOrder = video.getSecOrder();
        HttpURLConnection conn = (HttpURLConnection) new URL(p.url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (p.finish > 0) {
            conn.setRequestProperty("Range", "bytes=" + p.finish + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持断点：从头下载
                p.finish = 0;
                p.size = conn.getContentLengthLong();
            } else if (code == HttpURLConnection.HTTP_PARTIAL) {
                // A 206 response's length is only what remains, so 300000 saved plus 700000
                // remaining gives a size of 1000000.
                p.size = p.finish + conn.getContentLengthLong();
            } else {
                throw new IOException("HTTP " + code + " for " + p.url);
            }
            InputStream in = conn.getInputStream();
            // The file is appended only when resuming. After a 200 reply finish is 0, so the file
            // is overwritten from its start.
            OutputStream out = new FileOutputStream(p.path, p.finish > 0);
            try {
                byte[] buf = new byte[8192];
                long lastNotify = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    p.finish += n;
                    // Progress is saved after every buffer, so the stored finish follows the file
                    // after each write.
                    partDao.setFinish(secId, secOrder, p.index, p.finish, p.size);
                    dao.setFinish(secId, secOrder, finished(parts), size(video, parts));
                    // Checked after each buffer, so a pause, delete or service stop takes effect
                    // within one read.
                    if (stopped || !isStatus(secId, secOrder, VideoBean.STATUS_LOADING)) {
                        return false;
                    }
                    if (SystemClock.uptimeMillis() - lastNotify > NOTIFY_INTERVAL) {
                        lastNotify = SystemClock.uptimeMillis();
                        notify(secId, secOrder);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (p.size < 0) {
                p.size = p.finish;
            }
            if (p.finish < p.size) {
                // A short body leaves the saved finish in place, so a later attempt resumes from
                // there.
                throw new IOException("connection closed at " + p.finish + " of " + p.size);
            }
            partDao.setFinish(secId, secOrder, p.index, p.finish, p.size);
            return true;
        } finally {
            conn.disconnect();
        }
    }

    private boolean isStatus(int secId, int secOrder, int status) {
        VideoBean now = dao.getVideo(secId, secOrder);
        return now != null && now.getStatus() == status;
    }

    private static long finished(List<VideoPartDao.Part> parts) {
        long sum = 0;
        for (VideoPartDao.Part p : parts) {
            sum += p.finish;
        }
        return sum;
    }

    /**
     * 总大小：各片都知道大小时是它们的和，否则用选择缓存时查到的大小
     */
    private static long size(VideoBean video, List<VideoPartDao.Part> parts) {
        // Example: part sizes 100 and 200 give 300. If one size is -1, the result is the larger of
        // the video's listed size and the bytes finished.
        long sum = 0;
        for (VideoPartDao.Part p : parts) {
            if (p.size < 0) {
                return Math.max(video.getSize(), finished(parts));
            }
            sum += p.size;
        }
        return sum;
    }

    private void notify(int secId, int secOrder) {
        // The row is re-read so the broadcast carries the current status and progress. A deleted
        // video sends nothing.
        VideoBean now = dao.getVideo(secId, secOrder);
        if (now != null) {
            Intent intent = new Intent(ACTION_NOTIFY + now.getCrsCode());
            intent.setPackage(getPackageName());
            intent.putExtra("bean", now);
            sendBroadcast(intent);
        }
    }
}
