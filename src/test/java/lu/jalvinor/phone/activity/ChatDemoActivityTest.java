/*
 * Tests the chat demo screen against a local socket.io ChatServer. startServer starts the server
 * on port 0, so the server picks a free port, and publishes its URL in the SocketIO.CHAT system
 * property, where the activity finds it. Noted records every event and acknowledgement in blocking
 * queues, and a second raw socket joins the same room to see what the activity sends and to send
 * to it. Queues are read through next(), which waits at most ten seconds and fails the test if
 * nothing arrives.
 */
package lu.jalvinor.phone.activity;

import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.chat.io.SocketIO;
import server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ChatDemoActivityTest {

    /** The activity as the app has it, noting what reaches its callbacks. */
    public static class Noted extends ChatDemoActivity {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        final BlockingQueue<JSONArray> acks = new LinkedBlockingQueue<JSONArray>();

        @Override
        public void on(String event, JSONObject data) {
            super.on(event, data);
            // The event name and its data are joined by a space; the test splits the record at its
            // first space to separate them again.
            events.add(event + " " + data);
        }

        @Override
        public void callback(JSONArray data) throws JSONException {
            super.callback(data);
            acks.add(data);
        }

        @Override
        public void onDisconnect() {
            super.onDisconnect();
            events.add("disconnect");
        }
    }

    private ChatServer server;
    private Socket other;
    private final BlockingQueue<JSONObject> otherChats = new LinkedBlockingQueue<JSONObject>();
    private final BlockingQueue<JSONObject> otherJoins = new LinkedBlockingQueue<JSONObject>();

    @Before
    public void startServer() {
        server = ChatServer.start(0);
        // The property must be in place before any activity is built, and every test builds its
        // activity after this runs.
        System.setProperty(SocketIO.CHAT, "http://127.0.0.1:" + server.port() + "/chat");
    }

    @After
    public void stopServer() {
        // other stays null in the tests that never call otherJoins.
        if (other != null) other.close();
        server.stop();
    }

    /** A second member of the activity's room, as another phone would be. */
    private void otherJoins() throws Exception {
        // Joins a room with the same activityId that the activity uses; the chats and joins it
        // hears are collected in otherChats and otherJoins.
        other = IO.socket(System.getProperty(SocketIO.CHAT));
        other.on("chat", args -> otherChats.add((JSONObject) args[0]));
        other.on("join", args -> otherJoins.add((JSONObject) args[0]));
        other.connect();
        other.emit("join", new JSONObject().put("nick", "另一位").put("activityId", "111111111")
                .put("avatar", "/").put("uid", "333"));
        // The server echoes a member's own join back to it, so waiting for that echo ensures the
        // join is complete before the test continues.
        assertEquals("另一位", next(otherJoins).getString("nick"));
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T item = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull(item);
        return item;
    }

    private static void send(Noted activity, String text) {
        ((EditText) activity.findViewById(R.id.chat_msg)).setText(text);
        activity.findViewById(R.id.chat_btn).performClick();
    }

    @Test
    public void joinsTheRoomSendsTypedMessagesAndHearsTheOtherMember() throws Exception {
        otherJoins();
        Noted activity = Robolectric.buildActivity(Noted.class).setup().get();
        // The next join that the other member hears is the activity's own, with a count of 2 for
        // the two members.
        JSONObject joined = next(otherJoins);
        assertEquals("测试用户", joined.getString("nick"));
        assertEquals(2, joined.getInt("count"));

        send(activity, "你好");
        JSONObject heard = next(otherChats);
        assertEquals("你好", heard.getString("msg"));
        assertEquals("222", heard.getString("uid"));

        other.emit("chat", new JSONObject().put("msg", "大家好"));
        String event;
        // Skips earlier events, such as joins, until the chat carrying the other member's text
        // arrives. Its data carries the sender's nick, which the other member only gave when it
        // joined.
        do {
            event = next(activity.events);
        } while (!event.contains("大家好"));
        String[] chat = event.split(" ", 2);
        assertEquals("chat", chat[0]);
        assertEquals("另一位", new JSONObject(chat[1]).getString("nick"));
    }

    @Test
    public void joinIsAcknowledgedAndSendsWhileDisconnectedAreDropped() throws Exception {
        Noted activity = Robolectric.buildActivity(Noted.class).setup().get();
        // Right after connecting, the activity is the only member, so the first element of the
        // join acknowledgement reports count 1.
        JSONObject ack = next(activity.acks).getJSONObject(0);
        assertEquals(1, ack.getInt("code"));
        assertEquals(1, ack.getInt("count"));

        int port = server.port();
        // After the server stops, the loop waits until the activity has seen the disconnect, so
        // the send that follows happens while the activity is offline.
        server.stop();
        while (!next(activity.events).equals("disconnect")) ;
        send(activity, "断线时的消息");

        // The server is restarted on the same port so the activity's client can reconnect to the
        // URL it already has. The other member joins first, which is why the rejoin
        // acknowledgement reports count 2.
        server = ChatServer.start(port);
        otherJoins();
        ack = next(activity.acks).getJSONObject(0);
        assertEquals(2, ack.getInt("count"));
        assertEquals(0, ack.getInt("total"));
        send(activity, "重连后的消息");
        // The first chat the other member receives is the one sent after reconnecting, so the
        // message sent while offline never reached the room.
        assertEquals("重连后的消息", next(otherChats).getString("msg"));
    }

    @Test
    public void leavingTheScreenClosesTheConnection() throws Exception {
        ActivityController<Noted> screen = Robolectric.buildActivity(Noted.class).setup();
        next(screen.get().acks);
        // Pausing, stopping and destroying the screen must close its socket; the loop fails
        // through next's timeout if no disconnect is ever recorded.
        screen.pause().stop().destroy();
        while (!next(screen.get().events).equals("disconnect")) ;
    }
}
