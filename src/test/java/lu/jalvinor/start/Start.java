package lu.jalvinor.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.chat.io.SocketIO;
import server.ChatServer;
import server.Server;

/**
 * The start command: starts the server replacement and the chat server on this machine, points the
 * app's server and chat settings at them, then opens an activity in Robolectric (Screen) and shows what it shows.
 * Arguments: [activity class, default the launcher] then steps, each one of
 * extra:key=value (String extra), int:key=value (int extra), open:Activity, type:view_id=text, click:view_id,
 * item:view_id=n (a list row or RecyclerView item), pull:view_id=up|down, back, wait:seconds, swipe:right|left (see the README).
 * Texts are printed; the screenshot goes to target/screen.png.
 */
public class Start {

    public static void main(String[] args) {
        if (System.getProperty(YLRequest.SERVER) == null) {
            Server server = Server.start(0);
            System.getProperties().put(Screen.SERVER, server);
            System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
        }
        if (System.getProperty(SocketIO.CHAT) == null) {
            ChatServer chat = ChatServer.start(0);
            System.setProperty(SocketIO.CHAT, "http://127.0.0.1:" + chat.port() + "/chat");
        }
        System.out.println("server: " + System.getProperty(YLRequest.SERVER));
        System.out.println("chat: " + System.getProperty(SocketIO.CHAT));
        System.setProperty(Screen.ARGS, String.join("\n", args));
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
