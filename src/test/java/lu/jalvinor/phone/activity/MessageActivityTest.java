/*
 * Robolectric test for MessageActivity fed by PushManager.deliverMessage, with the unread count
 * read through MessageUtil.getMsgCount. Two messages of types 1 and 11 are delivered and the main
 * looper idled, giving a count of 2. Opening the activity lists both with the later message at
 * position 0, and the count then reads 0, so opening the screen clears it.
 */
package lu.jalvinor.phone.activity;

import android.view.View;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.MessageUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPushedMessagesNewestFirstAndClearsTheBadge() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PushManager.startWork(app, 0, "");
        // For type 1 the space-separated content feeds separate row fields: the first token as
        // name, the second as gender and the last as major, as the assertions below check.
        PushManager.deliverMessage(app, "{\"type\":1,\"content\":\"李华 男 22 想转行做产品 华东理工大学 计算机\",\"msgTime\":\"2016-05-01 10:00\"}");
        PushManager.deliverMessage(app, "{\"type\":11,\"content\":\"学员支付的辅导费200元已转入代收账户\",\"msgTime\":\"2016-05-02 09:30\"}");
        // The count is read only after the looper runs, so delivery work queued on the main thread
        // has finished.
        ShadowLooper.idleMainLooper();
        assertEquals(2, MessageUtil.getMsgCount(app, null, null));

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getCount());
        View money = list.getAdapter().getView(0, null, list);
        assertEquals("代收账户转入", text(money, R.id.message_type));
        assertEquals("学员支付的辅导费200元已转入代收账户", text(money, R.id.message_content));
        View apply = list.getAdapter().getView(1, null, list);
        assertEquals("李华", text(apply, R.id.message_name));
        assertEquals("男", text(apply, R.id.messsage_gender));
        assertEquals("计算机", text(apply, R.id.message_major));
        assertEquals("2016-05-01 10:00", text(apply, R.id.message_time));
        assertEquals(0, MessageUtil.getMsgCount(app, null, null));
    }
}
