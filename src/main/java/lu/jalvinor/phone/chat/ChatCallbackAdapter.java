/*
 * Contract that Chat wraps in a ChatCallback: implementations receive plain or JSON messages,
 * connect, disconnect and failure notices, named events, and JSONArray callback data.
 */
package lu.jalvinor.phone.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract interface ChatCallbackAdapter {
    public abstract void onMessage(String message);

    public abstract void onMessage(JSONObject json);

    public abstract void onConnect();

    public abstract void onDisconnect();

    public abstract void onConnectFailure();

    public abstract void on(String event, JSONObject json);

    public abstract void callback(JSONArray data) throws JSONException;
}
