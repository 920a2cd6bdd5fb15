package lu.jalvinor.phone;

import com.google.gson.Gson;

import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import server.Server;

/**
 * What the course tests share: the server replacement, logging in as the seed student, asking the
 * server as the app does, and letting replies arrive.
 */
public class Courses {

    public static final String STUDENT = "15000150002";

    public static Server start() {
        Server server = Server.start(0);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Runs the main looper for about ms milliseconds, so replies arrive and are handled. */
    public static void settle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Posts as the app does (same session) and returns the reply. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final String[] reply = new String[1];
        new YLRequest(RuntimeEnvironment.getApplication()) {
            @Override
            public void onFinish(String result) {
                reply[0] = result;
            }
        }.postNoDialog(path, params);
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return new JSONObject(reply[0]);
    }

    /** The text of the last toast, centred (own view) or plain. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in as the seed student, keeping the member and the session as LoginActivity does. */
    public static void login() throws Exception {
        JSONObject reply = post("/userApp/user_login", "username", STUDENT, "password", "student123");
        LoginKeeper.setMember(new Gson().fromJson(reply.getString("result"), MemberBean.class));
        LoginKeeper.getInstance().write();
    }
}
