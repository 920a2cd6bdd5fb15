/*
 * Keeps each video's list of download parts in video_part, keyed by (secId, secOrder, partIndex).
 * DownLoadServer stores the list once, updates each part's byte count as it downloads, and reads
 * the list back to resume. M3U8Util reads it to build a local playlist.
 */
package lu.jalvinor.phone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频的分片：m3u8 视频的每个 ts 一片，mp4 只有第 0 片。path 是分片在本机的文件。
 */
public class VideoPartDao {

    /**
     * These are the columns getValue accepts. The name goes into the query as a column, not as a
     * bound argument, so any other name is rejected first.
     */
    private static final List<String> COLUMNS = Arrays.asList("url", "path", "duration", "size", "finish");

    private static VideoPartDao instance;
    private final Context app;

    /** 一片 */
    public static class Part {
        /**
         * Position in the playlist, starting at 0, and also the part_index key.
         */
        public int index;
        public String url;
        public String path;
        public double duration;//秒
        public long size;//字节，-1 未知
        public long finish;//已下载字节
    }

    private VideoPartDao(Context app) {
        this.app = app;
    }

    /**
     * Rebuilt whenever the application context differs from the one held.
     */
    public static synchronized VideoPartDao getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new VideoPartDao(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return VideoDB.get(app);
    }

    /**
     * 一片的一列（url、path、duration、size、finish），没有这一片为 null
     */
    public String getValue(String column, int secId, int secOrder, int partIndex) {
        if (!COLUMNS.contains(column)) {
            throw new IllegalArgumentException("no column " + column);
        }
        Cursor c = db().query("video_part", new String[]{column},
                "sec_id = ? AND sec_order = ? AND part_index = ?",
                VideoDB.args(secId, secOrder, partIndex), null, null, null);
        try {
            // The value is read as text whatever the column type, so a size of 1024 comes back as
            // "1024".
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public List<Part> getParts(int secId, int secOrder) {
        List<Part> parts = new ArrayList<Part>();
        // Ordered by part_index, so parts come back in playback order.
        Cursor c = db().query("video_part", null, "sec_id = ? AND sec_order = ?",
                VideoDB.args(secId, secOrder), null, null, "part_index");
        try {
            while (c.moveToNext()) {
                Part p = new Part();
                p.index = c.getInt(c.getColumnIndex("part_index"));
                p.url = c.getString(c.getColumnIndex("url"));
                p.path = c.getString(c.getColumnIndex("path"));
                p.duration = c.getDouble(c.getColumnIndex("duration"));
                p.size = c.getLong(c.getColumnIndex("size"));
                p.finish = c.getLong(c.getColumnIndex("finish"));
                parts.add(p);
            }
        } finally {
            c.close();
        }
        return parts;
    }

    public void insert(int secId, int secOrder, List<Part> parts) {
        SQLiteDatabase db = db();
        // One transaction commits all rows together, and an exception before
        // setTransactionSuccessful rolls them all back.
        db.beginTransaction();
        try {
            for (Part p : parts) {
                ContentValues v = new ContentValues();
                v.put("sec_id", secId);
                v.put("sec_order", secOrder);
                v.put("part_index", p.index);
                v.put("url", p.url);
                v.put("path", p.path);
                v.put("duration", p.duration);
                v.put("size", p.size);
                v.put("finish", p.finish);
                // Replace on conflict: a part index that is already stored is overwritten, not
                // duplicated.
                db.insertWithOnConflict("video_part", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setFinish(int secId, int secOrder, int partIndex, long finish, long size) {
        ContentValues v = new ContentValues();
        v.put("finish", finish);
        v.put("size", size);
        // Both finish and size are written, since a part's size may only become known once its
        // download starts.
        db().update("video_part", v, "sec_id = ? AND sec_order = ? AND part_index = ?",
                VideoDB.args(secId, secOrder, partIndex));
    }

    public void delete(int secId, int secOrder) {
        // Removes every part row of the video; the files at their paths are not touched here.
        db().delete("video_part", "sec_id = ? AND sec_order = ?", VideoDB.args(secId, secOrder));
    }
}
