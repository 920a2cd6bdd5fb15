/*
 * Stores cached videos in the video table and moves them through download states. insert queues a
 * video as waiting, the download service takes the oldest waiting one and updates its status and
 * byte progress, and pauseAllVideo parks queued and running videos. Every read goes through query,
 * which orders rows by id and maps each column onto a VideoBean.
 */
package lu.jalvinor.phone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.bean.VideoBean;

/**
 * 缓存的视频：一节里的一个视频由 (secId, secOrder) 确定。
 */
public class VideoDao {

    private static VideoDao instance;
    private final Context app;

    private VideoDao(Context app) {
        this.app = app;
    }

    /**
     * Rebuilt whenever the application context differs from the one held.
     */
    public static synchronized VideoDao getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new VideoDao(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return VideoDB.get(app);
    }

    /**
     * 加入缓存（等待下载），返回记录id；已在缓存里的返回原来的id
     */
    public long insert(VideoBean bean, long crsCode) {
        // Looking the video up before inserting keeps a second insert of the same (secId,
        // secOrder) from hitting the table's UNIQUE constraint.
        VideoBean old = getVideo(bean.getSecId(), bean.getSecOrder());
        if (old != null) {
            return old.getId();
        }
        ContentValues v = new ContentValues();
        v.put("crs_code", crsCode);
        v.put("section_id", bean.getSectionID());
        v.put("sec_id", bean.getSecId());
        v.put("sec_order", bean.getSecOrder());
        v.put("com_id", bean.getComID());
        v.put("name", bean.getName());
        v.put("url", bean.getUrl());
        v.put("type", bean.getType());
        v.put("duration", bean.getDuration());
        v.put("size", bean.getSize());
        // A new video starts with no bytes downloaded and in the waiting state, which is what
        // getNextWait picks up.
        v.put("finish", 0L);
        v.put("status", VideoBean.STATUS_WAIT);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db().insert("video", null, v);
    }

    /**
     * 一门课程缓存的视频，按加入的先后
     */
    public List<VideoBean> getVideos(long courseId) {
        return query("crs_code = ?", VideoDB.args(courseId));
    }

    /**
     * null 表示没有缓存
     */
    public VideoBean getVideo(int secId, int secOrder) {
        List<VideoBean> list = query("sec_id = ? AND sec_order = ?", VideoDB.args(secId, secOrder));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 下一个等待下载的视频，没有为 null
     */
    public VideoBean getNextWait() {
        // Rows come ordered by id, so the first waiting row is the one queued earliest.
        List<VideoBean> list = query("status = ?", VideoDB.args(VideoBean.STATUS_WAIT));
        return list.isEmpty() ? null : list.get(0);
    }

    public long getVideoFinishSize(int secId, int secOrder) {
        VideoBean bean = getVideo(secId, secOrder);
        // Returns 0 both for an unknown video and for one with nothing downloaded yet.
        return bean == null ? 0 : bean.getFinish();
    }

    public boolean isDownLoad(int secId, int secOrder) {
        VideoBean bean = getVideo(secId, secOrder);
        return bean != null && bean.getStatus() == VideoBean.STATUS_FINISH;
    }

    public void setStatus(int secId, int secOrder, int status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        // Updating a deleted video changes no row, so DownLoadServer re-reads the status
        // afterwards to notice this.
        db().update("video", v, "sec_id = ? AND sec_order = ?", VideoDB.args(secId, secOrder));
    }

    /**
     * 记下已下载的字节数和总大小
     */
    public void setFinish(int secId, int secOrder, long finish, long size) {
        ContentValues v = new ContentValues();
        v.put("finish", finish);
        v.put("size", size);
        db().update("video", v, "sec_id = ? AND sec_order = ?", VideoDB.args(secId, secOrder));
    }

    public void delete(int secId, int secOrder) {
        db().delete("video", "sec_id = ? AND sec_order = ?", VideoDB.args(secId, secOrder));
    }

    /**
     * 把等待和下载中的视频都改为暂停（退出应用时）
     */
    public static void pauseAllVideo() {
        // The database comes from VideoDB.last because there is no Context here. If no database
        // was ever opened in this process, there is nothing to pause.
        SQLiteDatabase db = VideoDB.last();
        if (db == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("status", VideoBean.STATUS_PAUSE);
        // Only waiting and loading rows change, and other statuses stay as they are.
        db.update("video", v, "status = ? OR status = ?",
                VideoDB.args(VideoBean.STATUS_WAIT, VideoBean.STATUS_LOADING));
    }

    private List<VideoBean> query(String where, String[] args) {
        List<VideoBean> list = new ArrayList<VideoBean>();
        // Sorted by id, which with AUTOINCREMENT follows insertion order.
        Cursor c = db().query("video", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                VideoBean b = new VideoBean();
                // Columns are looked up by name, so the mapping does not depend on the column
                // order in the table.
                b.setId(c.getLong(c.getColumnIndex("id")));
                b.setCrsCode(c.getLong(c.getColumnIndex("crs_code")));
                b.setSectionID(c.getInt(c.getColumnIndex("section_id")));
                b.setSecId(c.getInt(c.getColumnIndex("sec_id")));
                b.setSecOrder(c.getInt(c.getColumnIndex("sec_order")));
                b.setComID(c.getInt(c.getColumnIndex("com_id")));
                b.setName(c.getString(c.getColumnIndex("name")));
                b.setUrl(c.getString(c.getColumnIndex("url")));
                b.setType(c.getInt(c.getColumnIndex("type")));
                b.setDuration(c.getInt(c.getColumnIndex("duration")));
                b.setSize(c.getLong(c.getColumnIndex("size")));
                b.setFinish(c.getLong(c.getColumnIndex("finish")));
                b.setStatus(c.getInt(c.getColumnIndex("status")));
                list.add(b);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
