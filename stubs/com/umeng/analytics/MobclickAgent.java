// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): every call is a no-op, nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
    }
}
