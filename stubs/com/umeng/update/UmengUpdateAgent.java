// Stand-in for Umeng update's UmengUpdateAgent (com.umeng.update): there is never an update to offer,
// so no dialog shows and no download starts, and the listeners are never called.
// Test hook: getLastCall() names the last check asked for ("update" or "forceUpdate"), null before any.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {
    private static volatile String lastCall;

    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
        lastCall = "update";
    }

    public static void forceUpdate(Context context) {
        lastCall = "forceUpdate";
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
    }

    public static String getLastCall() {
        return lastCall;
    }
}
