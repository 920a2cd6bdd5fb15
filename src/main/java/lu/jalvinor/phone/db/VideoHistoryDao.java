/*
 * Records in the history table which video was watched and when, keyed by (secId, secOrder), and
 * reads that time back.
 */
package lu.jalvinor.phone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lu.jalvinor.phone.bean.VideoBean;

/**
 * 观看记录：看过的视频和第一次看的时间。
 */
public class VideoHistoryDao {

    private static VideoHistoryDao instance;
    private final Context app;

    private VideoHistoryDao(Context app) {
        this.app = app;
    }

    public static synchronized VideoHistoryDao getInstance(Context context) {
        // Rebuilt whenever the application context differs from the one held.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new VideoHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return VideoDB.get(app);
    }

    /**
     * 第一次看的时间（毫秒），没看过为 -1
     */
    public long getHistory(int secId, int secOrder) {
        // Only the time column is selected, so c.getLong(0) below reads that column.
        Cursor c = db().query("history", new String[]{"time"}, "sec_id = ? AND sec_order = ?",
                VideoDB.args(secId, secOrder), null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    public void insert(VideoBean bean) {
        ContentValues v = new ContentValues();
        v.put("sec_id", bean.getSecId());
        v.put("sec_order", bean.getSecOrder());
        v.put("com_id", bean.getComID());
        v.put("name", bean.getName());
        v.put("time", System.currentTimeMillis());
        // CONFLICT_IGNORE keeps the existing row, so watching a video again leaves the first time
        // in place. The time is in milliseconds since the epoch.
        db().insertWithOnConflict("history", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
