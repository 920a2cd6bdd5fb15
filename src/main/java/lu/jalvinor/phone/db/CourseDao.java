/*
 * Reads and writes the course table in video.db and counts a course's rows in the video table. The
 * singleton holds the application context and fetches the database from VideoDB on every call, so
 * it follows the file when it is recreated.
 */
package lu.jalvinor.phone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.bean.CacheCourseBean;

/**
 * 有缓存视频的课程。
 */
public class CourseDao {

    private static CourseDao instance;
    private final Context app;

    private CourseDao(Context app) {
        this.app = app;
    }

    /**
     * Rebuilt whenever the application context differs from the one held.
     */
    public static synchronized CourseDao getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new CourseDao(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return VideoDB.get(app);
    }

    public void insert(long crsCode, String name) {
        ContentValues v = new ContentValues();
        v.put("crs_code", crsCode);
        v.put("name", name);
        // Replace on conflict: inserting an existing crs_code overwrites its name instead of
        // failing.
        db().insertWithOnConflict("course", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 课程的视频都删掉后把课程也删掉
     */
    public void deleteIfEmpty(long crsCode) {
        if (getVideoNumber(crsCode) == 0) {
            db().delete("course", "crs_code = ?", VideoDB.args(crsCode));
        }
    }

    public List<CacheCourseBean> getCacheCourses() {
        List<CacheCourseBean> list = new ArrayList<CacheCourseBean>();
        // Ordered by rowid, which for this INTEGER PRIMARY KEY is crs_code itself, so courses come
        // out sorted by code.
        Cursor c = db().query("course", null, null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                CacheCourseBean b = new CacheCourseBean();
                b.setId(c.getLong(c.getColumnIndex("crs_code")));
                b.setName(c.getString(c.getColumnIndex("name")));
                list.add(b);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int getVideoNumber(long id) {
        return (int) count("SELECT COUNT(*) FROM video WHERE crs_code = ?", id);
    }

    /**
     * 已知大小的视频加起来的字节数
     */
    public long getVideoSize(long id) {
        // Rows with size -1 or 0 are left out, and IFNULL turns the NULL sum over no rows into 0.
        // For example, sizes 100 and -1 give 100.
        return count("SELECT IFNULL(SUM(size), 0) FROM video WHERE crs_code = ? AND size > 0", id);
    }

    private long count(String sql, long id) {
        Cursor c = db().rawQuery(sql, VideoDB.args(id));
        try {
            // count falls back to 0 when the cursor has no row.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
