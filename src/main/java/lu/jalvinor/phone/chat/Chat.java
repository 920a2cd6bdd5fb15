/*
 * Runs as a thread whose run() opens a SocketIO connection to the URL in the SocketIO.CHAT system
 * property, or to a built-in default, with a ChatCallback that wraps the given adapter. The other
 * methods build small JSON payloads and emit them as named events ("chat", "prise", "leave",
 * "history", "join") on that socket. The socket field is set only in run(), so these calls depend
 * on the thread having started and reached the connect step.
 */
package lu.jalvinor.phone.chat;

import lu.jalvinor.phone.chat.io.SocketIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends Thread {
    private SocketIO socket;
    private ChatCallback callback;

    /**
     * The same ChatCallback instance serves as the connection callback in run() and is also passed
     * with the join emit.
     */
    public Chat(ChatCallbackAdapter callback) {
        this.callback = new ChatCallback(callback);
    }

    @Override
    public void run() {
        try {
            this.socket = new SocketIO();
            this.socket.connect(System.getProperty(SocketIO.CHAT, "http://192.168.0.211:9000/chat"), this.callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     */
    public void sendMessage(String message) {
        try {
            JSONObject json = new JSONObject();
            // putOpt skips null values, so a null message sends an empty object.
            json.putOpt("msg", message);
            this.socket.emit("chat", json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**发送点赞
     *
     */
    public void prise() {
        JSONObject json = new JSONObject();
        this.socket.emit("prise", json);
    }
    /**
     * 发送离开
     */
    public void leave() {
        JSONObject json = new JSONObject();
        this.socket.emit("leave", json);
    }


    /**获取聊天历史
     */
    public void getHistory(int start) {
        JSONObject json = new JSONObject();
        try {
            json.put("start", start);
            // Page size is fixed at 10, so getHistory(20) asks for ten entries starting at 20.
            json.put("size", 10);
            socket.emit("history", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接；run() 还没连上时没有要断的
     */
    public void disconnect() {
        // Guards against disconnect being called before run() has created the socket.
        if (this.socket != null) {
            this.socket.disconnect();
        }
    }

    /**
     * 加入聊天
     */
    public void join(String nickname,String activityId,String avatar,String uid) {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("nick", nickname);
            json.putOpt("activityId", activityId);
            json.putOpt("avatar", avatar);
            json.putOpt("uid", uid);
            // Fields whose value is null are left out of the payload by putOpt.
            this.socket.emit("join", this.callback, new Object[]{json});
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
