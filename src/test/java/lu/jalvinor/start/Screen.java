package lu.jalvinor.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.baidu.android.pushservice.PushManager;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens one activity as the app would and acts out the steps that Start was given (see Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Screen {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

    /** Robolectric loads this class anew, so Start hands the arguments over in a system property. */
    static final String ARGS = "start.args";
    /** The server replacement that Start started, to read the SMS codes it sends, as a phone would. */
    static final String SERVER = "start.server";
    static final String LAUNCHER = "lu.jalvinor.phone.activity.LoginActivity";

    @Test
    public void show() throws Exception {
        String[] args = System.getProperty(ARGS, "").split("\n");
        String name = args.length > 0 && !args[0].contains(":") ? args[0] : LAUNCHER;
        Class<? extends Activity> cls = activityClass(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (String arg : args) {
            if (arg.startsWith("open:")) break;
            extra(intent, arg);
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        Activity activity = stack.peek().get();
        settle(2);
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String[] step = arg.split(":", 2);
            if (arg.equals("back")) activity.onBackPressed();
            if (step.length < 2 && !arg.equals("back")) continue;
            String[] kv = step[step.length - 1].split("=", 2);
            if (step[0].equals("open")) {
                Intent next = new Intent(activity, Class.forName("lu.jalvinor.phone.activity." + kv[0]));
                while (i + 1 < args.length && extra(next, args[i + 1])) i++;
                activity.startActivity(next);
            }
            if (step[0].equals("type")) {
                View field = view(activity, kv[0]);
                if (field instanceof RatingBar) ((RatingBar) field).setRating(Float.parseFloat(kv[1]));
                else ((TextView) field).setText(kv[1]);
            }
            if (step[0].equals("sms")) {
                Object server = System.getProperties().get(SERVER);
                ((TextView) view(activity, kv[0])).setText((String) server.getClass()
                        .getMethod("smsCode", String.class).invoke(server, kv[1]));
            }
            if (step[0].equals("click")) view(activity, kv[0]).performClick();
            if (step[0].equals("item")) item(view(activity, kv[0]), Integer.parseInt(kv[1]));
            if (step[0].equals("wait")) settle(Integer.parseInt(kv[0]));
            if (step[0].equals("push")) push(step[1]);
            settle(1);
            activity = follow();
        }
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog: ");
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) print(toast.getView(), "toast: ");
            else System.out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
    }

    /**
     * Opens what the top activity (or the app) started, on top of it; when the top activity has
     * finished, goes back to the one below, handing it the result, as the system would.
     */
    private Activity follow() throws Exception {
        while (true) {
            Activity top = stack.peek().get();
            Intent started = shadowOf(top).getNextStartedActivity();
            if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                System.out.println("-> " + cls.getSimpleName());
                stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(cls, started).setup());
                settle(2);
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                Activity below = stack.peek().get();
                System.out.println("<- " + below.getClass().getSimpleName());
                try {
                    shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                } catch (RuntimeException notForResult) {
                }
                stack.peek().restart().resume();
                settle(2);
                continue;
            }
            return top;
        }
    }

    /** Types into a text field; on stars or a number picker, sets the number. */
    private static void type(View v, String text) {
        if (v instanceof RatingBar) ((RatingBar) v).setRating(Float.parseFloat(text));
        else if (v instanceof NumberPicker) ((NumberPicker) v).setValue(Integer.parseInt(text));
        else ((TextView) v).setText(text);
    }

    /** Puts an extra:key=value or int:key=value step on the intent; false for other steps. */
    private static boolean extra(Intent intent, String arg) {
        String[] step = arg.split(":", 2);
        if (step.length < 2) return false;
        String[] kv = step[1].split("=", 2);
        if (step[0].equals("extra")) intent.putExtra(kv[0], kv[1]);
        else if (step[0].equals("int")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
        else return false;
        return true;
    }

    /** A push message, as the push service hands it to the app (push started first, as the launcher does). */
    private static void push(String message) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        if (!PushManager.deliverMessage(app, message)) {
            PushManager.startWork(app, 0, "");
            PushManager.deliverMessage(app, message);
        }
    }

    /** The view in the dialog that is showing, or else in the activity, or else in the dialog shown last. */
    private static View view(Activity activity, String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(res) : null;
        if (v == null) v = activity.findViewById(res);
        if (v == null && dialog != null) v = dialog.findViewById(res);
        return v;
    }

    /** Lets the worker threads answer and runs what they post to the main thread, the clock moving on as it waits. */
    static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            if (text.length() > 0) System.out.println(indent + text + (v.isEnabled() ? "" : " [disabled]"));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
