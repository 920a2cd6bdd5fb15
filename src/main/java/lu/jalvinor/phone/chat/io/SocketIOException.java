/*
 * Checked exception that carries a connection error's message and cause to IOCallback.onError.
 */
package lu.jalvinor.phone.chat.io;

/**
 * 连接聊天服务器出错，交给 IOCallback.onError
 */
public class SocketIOException extends Exception {

    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
