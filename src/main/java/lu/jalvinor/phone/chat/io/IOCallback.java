package lu.jalvinor.phone.chat.io;

import org.json.JSONObject;

/**
 * An IOCallback is used by an application to communicate with the server.
 *
 */
public interface IOCallback {

    /**
     * Called when the connection with the server is established.
     */
    public void onConnect();

    /**
     * Called on disconnection.
     */
    public void onDisconnect();

    /**
     * called when the server sends a simple message
     *
     * @param json      may be null
     * @param ack       this objects sends a message back/ acknowledges the data sent by the server
     */
    public void onMessage(JSONObject json, IOAcknowledge ack);

    /**
     * called when the server sends a simple message
     */
    public void onMessage(String data, IOAcknowledge ack);

    /**
     * called when the server sends and event, except simple messages
     * (use {@link #onMessage(JSONObject, IOAcknowledge)} and
     * {@link #onMessage(String, IOAcknowledge)} for that).
     *
     * @param event     the name of the event
     * @param args      the event's parameters
     */
    public void on(String event, IOAcknowledge ack, Object... args);


    /**
     *called when an error occurs, details are in the error object
     */
    public void onError(SocketIOException socketIOException);

}
