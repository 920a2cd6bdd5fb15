/*
 * Keeps the search history as a JSON list in the "search_history" file; the TypeToken gives Gson
 * the generic List type, and a missing value becomes an empty list. getMember returns the cached
 * list itself, so callers change it in place and call write() to save it.
 */
package lu.jalvinor.lib.db;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.bean.SearchHistoryBean;

/**
 * 课程搜索历史。
 */
public class SearchHistory extends Keeper<List<SearchHistoryBean>> {

    private static SearchHistory instance;

    private SearchHistory() {
        super("search_history", new TypeToken<List<SearchHistoryBean>>() {
        }.getType());
        if (member == null) {
            member = new ArrayList<SearchHistoryBean>();
        }
    }

    public static SearchHistory getInstance() {
        if (stale(instance)) {
            instance = new SearchHistory();
        }
        return instance;
    }

    public static List<SearchHistoryBean> getMember() {
        return getInstance().member;
    }

    public static void setMember(List<SearchHistoryBean> member) {
        getInstance().member = member;
    }

    @Override
    public void remove() {
        super.remove();
        // clear() instead of null keeps getMember non-null after removal.
        member.clear();
    }
}
