/*
 * Wraps a socket.io client connection for the chat. connect builds the socket, registers listeners
 * that turn connect, disconnect, connect-error and every incoming event into IOCallback calls, and
 * then opens the connection. connect must run before emit or disconnect, because both use the
 * socket it stores.
 */
package lu.jalvinor.phone.chat.io;

import java.net.URISyntaxException;
import java.util.Arrays;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * 聊天连接：把 connect/emit 交给 socket.io 客户端，把服务器发来的连接、断开、出错、消息和事件交给 IOCallback。
 * 地址里的路径是聊天的命名空间（如 /chat）。
 */
public class SocketIO {

    /**
     * 聊天服务器地址的设置项（系统属性），默认是 Chat 里写的地址
     */
    public static final String CHAT = "lu.jalvinor.chat";

    private Socket socket;

    public void connect(String url, final IOCallback callback) throws URISyntaxException {
        socket = IO.socket(url);
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onConnect();
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onDisconnect();
            }
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Object error = args.length > 0 ? args[0] : null;
                // The first listener argument becomes the message, and also the cause when it is a
                // Throwable. With no arguments the message is the text "null".
                callback.onError(new SocketIOException(String.valueOf(error),
                        error instanceof Throwable ? (Throwable) error : null));
            }
        });
        // 服务器的事件：args 是事件名、参数，服务器要回执时最后一个是 Ack
        socket.onAnyIncoming(new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String event = String.valueOf(args[0]);
                int end = args.length;
                IOAcknowledge ack = null;
                // A trailing Ack is cut off from the data by decrementing end and is wrapped as an
                // IOAcknowledge. Without one, ack stays null.
                if (end > 1 && args[end - 1] instanceof Ack) {
                    final Ack reply = (Ack) args[--end];
                    ack = new IOAcknowledge() {
                        @Override
                        public void ack(Object... data) {
                            reply.call(data);
                        }
                    };
                }
                // Worked case: args ("message", obj, ack) gives end 2 and data [obj], so
                // onMessage(obj, ack) is called.
                Object[] data = Arrays.copyOfRange(args, 1, end);
                if (event.equals("message") && data.length > 0 && data[0] instanceof org.json.JSONObject) {
                    callback.onMessage((org.json.JSONObject) data[0], ack);
                } else if (event.equals("message")) {
                    // A message event without arguments reaches onMessage as a null string.
                    callback.onMessage(data.length > 0 ? String.valueOf(data[0]) : null, ack);
                } else {
                    callback.on(event, ack, data);
                }
            }
        });
        // Listeners are registered before connecting so that no early event is missed.
        socket.connect();
    }

    public void disconnect() {
        socket.disconnect();
    }

    public void emit(String event, Object... args) {
        socket.emit(event, args);
    }

    public void emit(String event, final IOAcknowledge ack, Object... args) {
        // The server's reply values are forwarded unchanged to the caller's IOAcknowledge.
        socket.emit(event, args, new Ack() {
            @Override
            public void call(Object... data) {
                ack.ack(data);
            }
        });
    }
}
