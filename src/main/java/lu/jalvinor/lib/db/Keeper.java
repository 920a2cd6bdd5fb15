/*
 * Loads the value stored under key "member" in the SharedPreferences file named by the subclass
 * and parses it with Gson into member, which stays null when nothing is stored. Changes to member
 * reach storage only when write() is called; remove() clears the whole file but leaves the cached
 * member as it is.
 */
package lu.jalvinor.lib.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import lu.jalvinor.lib.base.BaseApplication;

/**
 * 把一个对象以 JSON 存在同名的 SharedPreferences 里。
 */
abstract class Keeper<T> {

    private final Context app = BaseApplication.context;
    private final SharedPreferences prefs;
    private final Type type;
    T member;

    Keeper(String name, Type type) {
        this.prefs = app.getSharedPreferences(name, 0);
        this.type = type;
        member = new Gson().fromJson(prefs.getString("member", null), type);
    }

    /**
     * 应用重新创建后要重新读取
     */
    static boolean stale(Keeper<?> keeper) {
        // Compares by reference: a new Application object makes every cached keeper rebuild and
        // reread its file.
        return keeper == null || keeper.app != BaseApplication.context;
    }

    String get(String key) {
        return prefs.getString(key, null);
    }

    SharedPreferences.Editor edit() {
        return prefs.edit().putString("member", new Gson().toJson(member, type));
    }

    public void write() {
        edit().commit();
    }

    public void remove() {
        prefs.edit().clear().commit();
    }
}
