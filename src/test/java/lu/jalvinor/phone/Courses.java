package lu.jalvinor.phone;

import com.google.gson.Gson;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lu.jalvinor.lib.bean.CourseBean;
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
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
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

    /** Lets a pull on the list go, as the user's finger does: up for the next page, down to reload. */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshBase<?> list, boolean up) throws Exception {
        Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
        mode.setAccessible(true);
        mode.set(list, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
        Method state = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
        state.setAccessible(true);
        state.invoke(list, PullToRefreshBase.State.REFRESHING, new boolean[]{true});
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(list);
        if (up) listener.onPullUpToRefresh(list);
        else listener.onPullDownToRefresh(list);
    }

    /** Shows the fragment in a plain activity, as its host page would. */
    public static <T extends Fragment> T host(T fragment) throws InterruptedException {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle(1000);
        return fragment;
    }

    private static ActivityController<FragmentActivity> host;

    /** The user comes back to the page last hosted (from another screen). */
    public static void comeBack() throws InterruptedException {
        host.pause().stop().start().resume();
        settle(1000);
    }

    /** The phone is on Wi-Fi (Robolectric's default network is mobile data), so videos play without asking. */
    public static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(manager).setActiveNetworkInfo(wifi);
    }

    /** The course screen's "course" extra, as the course lists build it. */
    public static CourseBean course(int code, String name) {
        CourseBean bean = new CourseBean();
        bean.setCrs_code(code);
        bean.setCrs_name(name);
        bean.setCover_img_url("/picture/cover/blue.png");
        bean.setIsJoin("0");
        return bean;
    }

    /** Logs in as the seed student, keeping the member and the session as LoginActivity does. */
    public static void login() throws Exception {
        JSONObject reply = post("/userApp/user_login", "username", STUDENT, "password", "student123");
        LoginKeeper.setMember(new Gson().fromJson(reply.getString("result"), MemberBean.class));
        LoginKeeper.getInstance().write();
    }
}
