// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice): push without Baidu's service.
// startWork gives this install a channel id (19 random digits, made once and kept in the prefs
// "baidu_push_stub") and broadcasts it to the app: action "com.baidu.android.pushservice.action.RECEIVE",
// package of the app, extra "method" = "bind", extra "channel_id". deliverMessage (for tests and the start
// runner) broadcasts the same action with "method" = "message", "message" and "channel_id", once startWork
// has given a channel id. PushConstants holds these names.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class PushManager {
    private static final String PREFS = "baidu_push_stub";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = prefs.getString(KEY_CHANNEL_ID, null);
        if (channelId == null) {
            long n = new SecureRandom().nextLong() % 8000000000000000000L;
            channelId = String.valueOf(1000000000000000000L + Math.abs(n));
            prefs.edit().putString(KEY_CHANNEL_ID, channelId).commit();
        }
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    /** Broadcasts message to the app; false (and nothing sent) before startWork has given a channel id. */
    public static boolean deliverMessage(Context context, String message) {
        String channelId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CHANNEL_ID, null);
        if (channelId == null) {
            return false;
        }
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_MESSAGE);
        intent.putExtra(PushConstants.EXTRA_MESSAGE, message);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
        return true;
    }
}
