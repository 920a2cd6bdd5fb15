/*
 * Pushed messages live as a single Gson JSON array under "list", next to an int "count". Each add
 * rereads and rewrites the whole array, putting the new item at index 0, and raises the counter in
 * the same commit. Clearing touches only the counter, so read messages stay in the list.
 */
package lu.jalvinor.phone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.bean.MessageBean;

/**
 * 推送消息的本地存储：消息列表（新的在前）和未读条数，都在 SharedPreferences "message" 里。
 * 推送接收器写入，MessageActivity 读出并清零未读数，各界面的消息气泡用 getMsgCount。
 */
public class MessageUtil {

    private static final String PREFS = "message";

    /**
     * 未读消息条数；同时把它显示在气泡上（0 时隐藏气泡）。
     */
    public static int getMsgCount(Context context, TextView countText, FrameLayout countLayout) {
        // A missing key reads as 0, so before the first message the count is 0 and the badge is
        // hidden.
        int count = prefs(context).getInt("count", 0);
        // Either view may be null, for example when only the number is wanted; then no view is
        // touched.
        if (countText != null && countLayout != null) {
            countText.setText(count + "");
            countLayout.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        }
        return count;
    }

    /**
     * 存一条新消息，未读数加一
     */
    public static void addMessage(Context context, MessageBean bean) {
        List<MessageBean> list = getMessages(context);
        list.add(0, bean);
        SharedPreferences preferences = prefs(context);
        // List and counter are written through one editor, so both change in the same commit; the
        // counter is read just before, so 3 becomes 4.
        preferences.edit().putString("list", new Gson().toJson(list))
                .putInt("count", preferences.getInt("count", 0) + 1).commit();
    }

    public static List<MessageBean> getMessages(Context context) {
        // When nothing is stored yet the default "[]" parses to an empty list.
        List<MessageBean> list = new Gson().fromJson(prefs(context).getString("list", "[]"),
                new TypeToken<List<MessageBean>>() {
                }.getType());
        // Gson can return null, for example for empty input, so callers always get a list they can
        // add to.
        return list == null ? new ArrayList<MessageBean>() : list;
    }

    /**
     * 消息已看过，未读数清零
     */
    public static void clearMsgCount(Context context) {
        // Only the counter goes back to 0; the stored messages are kept.
        prefs(context).edit().putInt("count", 0).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
