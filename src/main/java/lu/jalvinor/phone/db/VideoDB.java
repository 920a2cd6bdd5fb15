/*
 * Owns the single video.db helper that all DAOs share. get returns a writable database and reopens
 * it when the file has been deleted, onCreate builds the four tables, and args turns query values
 * into the strings that SQLite selection arguments need.
 */
package lu.jalvinor.phone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库 video.db：缓存的课程、视频、视频分片（m3u8 的每个 ts，mp4 只有一片）和观看记录。
 * 设置里的“清除缓存”会删掉这个文件，之后再用时重新建表。
 */
class VideoDB extends SQLiteOpenHelper {

    static final String NAME = "video.db";

    private static VideoDB instance;
    private final Context app;

    private VideoDB(Context app) {
        super(app, NAME, null, 1);
        this.app = app;
    }

    static synchronized SQLiteDatabase get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new VideoDB(app);
        } else if (!app.getDatabasePath(NAME).exists()) {
            // Closing the helper after the file is gone makes getWritableDatabase open a new file,
            // which runs onCreate and rebuilds the empty tables.
            instance.close();
        }
        return instance.getWritableDatabase();
    }

    /** 最近一次打开的库，给没有 Context 的静态调用用；还没打开过为 null */
    static synchronized SQLiteDatabase last() {
        // This goes through get, so a deleted file is recreated here too.
        return instance == null ? null : get(instance.app);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE course (crs_code INTEGER PRIMARY KEY, name TEXT)");
        // UNIQUE (sec_id, sec_order) keeps one row per video of a section, the key that VideoDao
        // looks videos up by.
        db.execSQL("CREATE TABLE video (id INTEGER PRIMARY KEY AUTOINCREMENT, crs_code INTEGER,"
                + " section_id INTEGER, sec_id INTEGER, sec_order INTEGER, com_id INTEGER, name TEXT,"
                + " url TEXT, type INTEGER, duration INTEGER, size INTEGER, finish INTEGER,"
                + " status INTEGER, UNIQUE (sec_id, sec_order))");
        db.execSQL("CREATE TABLE video_part (sec_id INTEGER, sec_order INTEGER, part_index INTEGER,"
                + " url TEXT, path TEXT, duration REAL, size INTEGER, finish INTEGER,"
                + " PRIMARY KEY (sec_id, sec_order, part_index))");
        db.execSQL("CREATE TABLE history (sec_id INTEGER, sec_order INTEGER, com_id INTEGER,"
                + " name TEXT, time INTEGER, PRIMARY KEY (sec_id, sec_order))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value goes through String.valueOf, so 12 becomes "12" and null becomes "null".
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }
}
