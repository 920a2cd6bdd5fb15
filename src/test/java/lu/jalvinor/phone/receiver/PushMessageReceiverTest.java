/*
 * Tests the push receiver path: after push work starts, two messages are delivered, one JSON with
 * a type and time and one plain text. A receiver registered for the app's count broadcast counts
 * announcements. The test checks the stored channel id, one announcement per message and two
 * stored messages, newest first, with the JSON fields kept and a time filled in for plain text.
 */
package lu.jalvinor.phone.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lu.jalvinor.phone.bean.MessageBean;
import lu.jalvinor.phone.util.MessageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @Test
    public void keepsChannelIdAndCountsPushedMessages() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array so the anonymous receiver can increment a count the test reads.
        final int[] announced = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0]++;
            }
        }, new IntentFilter("baidu.lu.yun.messsage.count"));

        PushManager.startWork(app, 0, "key");
        PushManager.deliverMessage(app, "{\"type\":8,\"content\":\"导师给了你新评价\",\"msgTime\":\"2016-05-01 10:00\"}");
        PushManager.deliverMessage(app, "系统维护通知");
        // Runs the broadcasts and posted work the deliveries queued on the main thread.
        ShadowLooper.idleMainLooper();

        String channelId = app.getSharedPreferences("baidupush", 0).getString("channelId", "");
        // Starting push work must leave a 19-character channel id in the "baidupush" preferences.
        assertEquals(19, channelId.length());
        assertEquals(2, announced[0]);
        assertEquals(2, MessageUtil.getMsgCount(app, null, null));
        // Index 0 is the plain-text message, delivered last, so the list runs newest first.
        MessageBean newest = MessageUtil.getMessages(app).get(0);
        assertEquals("系统维护通知", newest.getContent());
        // The plain text carried no time, so a non-empty time shows that one is filled in on
        // receipt.
        assertFalse(newest.getMsgTime().isEmpty());
        MessageBean rated = MessageUtil.getMessages(app).get(1);
        // For JSON messages the type and msgTime are kept as sent.
        assertEquals(8, rated.getType());
        assertEquals("2016-05-01 10:00", rated.getMsgTime());
    }
}
