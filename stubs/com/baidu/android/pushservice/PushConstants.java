// Stand-in for Baidu push's PushConstants (com.baidu.android.pushservice): what the push stand-in broadcasts.
// PushManager sends ACTION_RECEIVE to the app's own package (declare the receiver for it in the manifest),
// with EXTRA_METHOD:
// - METHOD_BIND after startWork, with EXTRA_CHANNEL_ID, the channel id of this install;
// - METHOD_MESSAGE for PushManager.deliverMessage, with EXTRA_MESSAGE and EXTRA_CHANNEL_ID.
package com.baidu.android.pushservice;

public final class PushConstants {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "bind";
    public static final String METHOD_MESSAGE = "message";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_MESSAGE = "message";

    private PushConstants() {
    }
}
