package lu.jalvinor.phone.chat.io;

/**
 * An IOAcknowledge is passed to every IO event handler.
 * @see IOCallback#onMessage(org.json.JSONObject, IOAcknowledge)
 * @see IOCallback#onMessage(String, IOAcknowledge)
 * @see IOCallback#on(String, IOAcknowledge, Object...)
 *
 */
public interface IOAcknowledge {

    /**
     * Acknowledges the event registered with this IOAcknowledge instance
     * to the server, sending the message <code>args</code>.
     *
     * @param args   The message to be sent to the server, or null. Objects in this
     *               array must be parseable by {@link org.json.JSONArray#put(Object)}.
     */
    public void ack(Object... args);

}
