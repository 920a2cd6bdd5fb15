package lu.jalvinor.phone;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import server.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests against the server replacement: starts it, points the app at it, and helps walk the screens.
 */
public abstract class ServedTest {

    protected Server server;

    @Before
    public void startServer() {
        toastsSeen = 0;
        server = Server.start(0);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(YLRequest.SERVER);
    }

    /** Lets the replies come back until the condition holds (at most 5 s). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static int toastsSeen;

    /** Waits for a toast not seen yet and gives the text of the latest one. */
    protected static String nextToast() throws Exception {
        waitUntil(() -> ShadowToast.shownToastCount() > toastsSeen);
        toastsSeen = ShadowToast.shownToastCount();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Logs in on the login screen with account and password. */
    protected static void logIn(String user, String password) throws Exception {
        final Activity login = Robolectric.buildActivity(lu.jalvinor.phone.activity.LoginActivity.class).setup().get();
        type(login, R.id.username_uet, user);
        type(login, R.id.password_uet, password);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> LoginKeeper.getInstance().isLogin());
        toastsSeen = ShadowToast.shownToastCount();
    }
}
