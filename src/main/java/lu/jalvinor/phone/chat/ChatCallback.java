/*
 * Adapts socket events and server acknowledgements to a ChatCallbackAdapter. Each IOCallback
 * method forwards to the matching adapter method and drops the IOAcknowledge, and an ack reply is
 * packed into a JSONArray before it is handed on.
 */
package lu.jalvinor.phone.chat;

import lu.jalvinor.phone.chat.io.IOAcknowledge;
import lu.jalvinor.phone.chat.io.IOCallback;
import lu.jalvinor.phone.chat.io.SocketIOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 SocketIO 的回调和服务器的回执转给界面的 ChatCallbackAdapter。
 */
public class ChatCallback implements IOCallback, IOAcknowledge {
    private ChatCallbackAdapter callback;

    public ChatCallback(ChatCallbackAdapter callback) {
        this.callback = callback;
    }

    @Override
    public void onConnect() {
        callback.onConnect();
    }

    @Override
    public void onDisconnect() {
        callback.onDisconnect();
    }

    @Override
    public void onMessage(JSONObject json, IOAcknowledge ack) {
        callback.onMessage(json);
    }

    @Override
    public void onMessage(String data, IOAcknowledge ack) {
        callback.onMessage(data);
    }

    @Override
    public void on(String event, IOAcknowledge ack, Object... args) {
        // Only a JSONObject in the first argument is forwarded, and further arguments are dropped.
        // No arguments, or a first argument of another type, gives null.
        callback.on(event, args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : null);
    }

    @Override
    public void onError(SocketIOException socketIOException) {
        // The exception is not passed on, so every connection error reaches the adapter as
        // onConnectFailure.
        callback.onConnectFailure();
    }

    /**
     * 服务器对 join 的回执
     */
    @Override
    public void ack(Object... args) {
        // Reply values keep their order, so ack("ok", 5) becomes the array ["ok",5].
        JSONArray data = new JSONArray();
        for (Object arg : args) {
            data.put(arg);
        }
        try {
            callback.callback(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
