// Stand-in for the app's live-chat server (socket.io, namespace /chat): rooms named by activityId,
// each with its members and its message history. Events: join (answered with an acknowledgement
// and a "join" to the room), chat, prise, leave (to the room's members) and history (to the asker).
// Built on netty-socketio; listens on 127.0.0.1 only.
package server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatServer {

    /** One chat room: who is in it (by socket session) and what was said, oldest first. */
    static class Room {
        final String id;
        final Map<UUID, Map<String, Object>> members = new LinkedHashMap<UUID, Map<String, Object>>();
        final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();
        int prise;

        Room(String id) {
            this.id = id;
        }
    }

    private final Map<String, Room> rooms = new HashMap<String, Room>();
    private final Map<UUID, Room> roomOf = new HashMap<UUID, Room>();
    private final SocketIOServer server;
    private final SocketIONamespace chat;
    private final int port;

    private ChatServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // A restarted chat server takes its port again, while old connections are still closing.
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        chat = server.addNamespace("/chat");
        chat.addEventListener("join", Map.class, (client, data, ack) -> join(client, data, ack));
        chat.addEventListener("chat", Map.class, (client, data, ack) -> chat(client, data));
        chat.addEventListener("prise", Map.class, (client, data, ack) -> prise(client));
        chat.addEventListener("leave", Map.class, (client, data, ack) -> leave(client));
        chat.addEventListener("history", Map.class, (client, data, ack) -> history(client, data));
        chat.addDisconnectListener(client -> leave(client));
    }

    /** Starts the chat server on 127.0.0.1; port 0 takes a free one. */
    public static ChatServer start(int port) {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        ChatServer chatServer = new ChatServer(port);
        chatServer.server.start();
        return chatServer;
    }

    public int port() {
        return port;
    }

    public void stop() {
        server.stop();
    }

    /** {nick, activityId, avatar, uid}: enters the room; the acknowledgement says who is there. */
    private synchronized void join(SocketIOClient client, Map data, AckRequest ack) {
        String activityId = String.valueOf(data.get("activityId"));
        leave(client);
        Room room = rooms.get(activityId);
        if (room == null) {
            room = new Room(activityId);
            rooms.put(activityId, room);
        }
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("nick", data.get("nick"));
        user.put("avatar", data.get("avatar"));
        user.put("uid", data.get("uid"));
        room.members.put(client.getSessionId(), user);
        roomOf.put(client.getSessionId(), room);
        client.joinRoom(activityId);
        if (ack.isAckRequested()) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 1);
            reply.put("count", room.members.size());
            reply.put("prise", room.prise);
            reply.put("total", room.history.size());
            ack.sendAckData(reply);
        }
        toRoom(room, "join", user, "count", room.members.size());
    }

    /** {msg}: kept in the room's history and sent to its members. Ignored before a join. */
    private synchronized void chat(SocketIOClient client, Map data) {
        Room room = roomOf.get(client.getSessionId());
        if (room == null) {
            return;
        }
        Map<String, Object> message = new LinkedHashMap<String, Object>(room.members.get(client.getSessionId()));
        message.put("msg", data.get("msg"));
        message.put("time", System.currentTimeMillis());
        room.history.add(message);
        toRoom(room, "chat", message, null, null);
    }

    private synchronized void prise(SocketIOClient client) {
        Room room = roomOf.get(client.getSessionId());
        if (room == null) {
            return;
        }
        room.prise++;
        toRoom(room, "prise", room.members.get(client.getSessionId()), "count", room.prise);
    }

    /** Leaves the room (also on disconnect); the members left are told. */
    private synchronized void leave(SocketIOClient client) {
        Room room = roomOf.remove(client.getSessionId());
        if (room == null) {
            return;
        }
        Map<String, Object> user = room.members.remove(client.getSessionId());
        client.leaveRoom(room.id);
        toRoom(room, "leave", user, "count", room.members.size());
    }

    /**
     * {start, size}: a page of the room's history counted back from the newest message
     * (start 0 = the latest size messages), oldest first within the page.
     */
    private synchronized void history(SocketIOClient client, Map data) {
        Room room = roomOf.get(client.getSessionId());
        if (room == null) {
            return;
        }
        int start = ((Number) data.get("start")).intValue();
        int size = ((Number) data.get("size")).intValue();
        int to = Math.max(0, room.history.size() - Math.max(0, start));
        int from = Math.max(0, to - size);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("start", start);
        reply.put("total", room.history.size());
        reply.put("list", new ArrayList<Map<String, Object>>(room.history.subList(from, to)));
        client.sendEvent("history", reply);
    }

    /** Sends the event to every member of the room: the fields given, plus key=value if key isn't null. */
    private void toRoom(Room room, String event, Map<String, Object> fields, String key, Object value) {
        Map<String, Object> body = new LinkedHashMap<String, Object>(fields);
        if (key != null) {
            body.put(key, value);
        }
        System.out.println("chat server: room " + room.id + " " + event + " " + body
                + " -> " + room.members.size() + " member(s)");
        chat.getRoomOperations(room.id).sendEvent(event, body);
    }
}
