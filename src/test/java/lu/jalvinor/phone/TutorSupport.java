package lu.jalvinor.phone;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.activity.LoginActivity;
import server.Server;

/**
 * What the tutor tests share: the server replacement, logging in through LoginActivity, waiting
 * for replies, and a plain FragmentActivity to hold a page.
 */
public class TutorSupport {

    public static final String TUTOR = "13800138001", STUDENT = "15000150002";

    public static Server start() {
        Server server = Server.start(0);
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Logs out whoever is logged in, then logs in on the login screen. */
    public static void login(String phone) {
        LoginKeeper.getInstance().remove();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_uet)).setText(phone);
        ((EditText) login.findViewById(R.id.password_uet)).setText(phone.equals(TUTOR) ? "tutor123" : "student123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LoginKeeper.getInstance().isLogin();
            }
        });
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 100 && !condition.call(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the replies of the requests made so far arrive. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Posts to the server as the app does and gives the reply. */
    public static String post(String path, Map<String, String> params) {
        final String[] reply = new String[1];
        new YLRequest(RuntimeEnvironment.getApplication()) {
            @Override
            public void onFinish(String result) {
                reply[0] = result;
            }
        }.postNoDialog(path, params);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /** Shows the page in a plain FragmentActivity and lets its first load arrive. */
    public static FragmentActivity host(Fragment page) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        settle();
        return activity;
    }

    /** The rows of the screen's pull-to-refresh list (its adapter without the loading header). */
    public static ListAdapter rows(Activity activity, int listId) {
        ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Pulls the list as a user does: up for the next page, down to load it again, and waits. */
    @SuppressWarnings("unchecked")
    public static void pull(Activity activity, int listId, boolean up) {
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(listId);
        try {
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2<android.widget.ListView> listener =
                    (PullToRefreshBase.OnRefreshListener2<android.widget.ListView>) f.get(list);
            if (up) {
                listener.onPullUpToRefresh(list);
            } else {
                listener.onPullDownToRefresh(list);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The text of the last toast, plain or centred (UIToast.showCentral). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
