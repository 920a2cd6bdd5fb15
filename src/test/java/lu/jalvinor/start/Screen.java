/*
 * Runs as a single Robolectric test that Start launches. It reads newline-separated arguments from
 * a system property and builds the first activity with the leading extras. It then acts out each
 * step: open, type, sms, click, item, wait, swipe, pull, push or back. After each step it follows
 * any activity just started, pausing the one beneath on a static back stack and resuming it, with
 * a result, when the top one finishes. Finally it prints the visible texts of the window, a
 * showing dialog, toasts and the last share, then lays out and draws the window to
 * target/screen.png. settle interleaves real sleeps with main-looper time and starts requested
 * services.
 */
package lu.jalvinor.start;

import android.app.Activity;
import android.app.Service;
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

import com.baidu.android.pushservice.PushManager;
import cn.sharesdk.onekeyshare.OnekeyShare;
import lu.jalvinor.phone.Courses;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens one activity as the app would and acts out the steps that Start was given (see Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Screen {

    /** Robolectric loads this class anew, so Start hands the arguments over in a system property. */
    static final String ARGS = "start.args";
    /** The server replacement that Start started, to read the SMS codes it sends, as a phone would. */
    static final String SERVER = "start.server";
    /**
     * Opened when the first argument is not an activity name.
     */
    static final String LAUNCHER = "lu.jalvinor.phone.activity.SecondIndexActivity";

    @Test
    public void show() throws Exception {
        // With no property the string is "", giving one empty argument and therefore the launcher.
        String[] args = System.getProperty(ARGS, "").split("\n");
        // A first argument is a class name only when it has no colon and is not "back";
        // "click:login_btn" is a step, so the launcher opens.
        String name = !args[0].isEmpty() && !args[0].contains(":") && !args[0].equals("back") ? args[0] : LAUNCHER;
        Class<? extends Activity> cls = activityClass(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Only an open: step stops the scan; every extra or int step before the first open lands
        // on the first intent, and other steps are skipped here.
        for (String arg : args) {
            if (arg.startsWith("open:")) break;
            extra(intent, arg);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so that the first openNext can pause it and push it under the new screen.
        current = controller;
        Activity activity = controller.get();
        settle(2);
        for (int i = 0; i < args.length; i++) {
            // A bare "back" gets a colon so it splits in two; the leading class name splits into
            // one part and is skipped, while extra steps match no branch below but still settle
            // one second.
            String[] step = (args[i].equals("back") ? "back:" : args[i]).split(":", 2);
            if (step.length < 2) continue;
            if (step[0].equals("back")) activity.onBackPressed();
            // The limit of 2 keeps any "=" inside a typed value.
            String[] kv = step[1].split("=", 2);
            if (step[0].equals("open")) {
                Intent next = new Intent(activity, Class.forName("lu.jalvinor.phone.activity." + kv[0]));
                while (i + 1 < args.length && extra(next, args[i + 1])) i++;
                // Request code -1 means no result is delivered when this screen is left.
                activity = openNext(next, -1);
                continue;
            }
            if (step[0].equals("type")) {
                View field = view(activity, kv[0]);
                // A RatingBar takes a float such as "4.5"; every other field must be a TextView.
                if (field instanceof RatingBar) ((RatingBar) field).setRating(Float.parseFloat(kv[1]));
                else ((TextView) field).setText(kv[1]);
            }
            if (step[0].equals("sms")) {
                // Robolectric loads this class with its own loader, so the server's class here is
                // not Start's; the object is taken from the properties and smsCode is called
                // reflectively.
                Object server = System.getProperties().get(SERVER);
                ((TextView) view(activity, kv[0])).setText((String) server.getClass()
                        .getMethod("smsCode", String.class).invoke(server, kv[1]));
            }
            if (step[0].equals("click")) click(view(activity, kv[0]), kv[0]);
            if (step[0].equals("item")) item(view(activity, kv[0]), Integer.parseInt(kv[1]));
            if (step[0].equals("wait")) settle(Integer.parseInt(kv[0]));
            if (step[0].equals("swipe")) swipe(activity, kv[0].equals("right"));
            if (step[0].equals("pull")) Courses.pull((PullToRefreshBase<?>) view(activity, kv[0]), kv[1].equals("up"));
            // The whole remainder is the message, so an "=" inside JSON is not split off.
            if (step[0].equals("push")) push(step[1]);
            settle(1);
            // Activity.startActivity goes through startActivityForResult with -1, so plain starts
            // appear here too with requestCode -1. Intents without a component, such as implicit
            // ones, are not followed.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                activity = openNext(started.intent, started.requestCode);
            }
            // Several screens may finish in one step, so screens are popped until one is still
            // alive or the stack is empty.
            while (activity.isFinishing() && !back.isEmpty()) {
                activity = back();
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "");
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView(), "dialog: ");
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) print(toast.getView(), "toast: ");
            else System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        Map<String, String> shared = OnekeyShare.getLastShared();
        if (shared != null) System.out.println("shared: " + shared.get("title") + " " + shared.get("url"));
        View root = activity.getWindow().getDecorView();
        // Lays out, runs what layout posted, then lays out again so those changes are measured
        // before drawing.
        layOut(root);
        ShadowLooper.idleMainLooper();
        layOut(root);
        // The bitmap matches the 480 x 800 mdpi screen from the qualifiers; NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
    }

    /** Lays the window out on the 480 x 800 screen that Screen's qualifiers give. */
    public static void layOut(View root) {
        // EXACTLY forces the decor view to the full screen whatever its layout params ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Puts an extra:key=value or int:key=value step on the intent; false for other steps. */
    private static boolean extra(Intent intent, String arg) {
        // "int:view_type=3" adds the int 3 under "view_type"; "open:X" or "back" returns false. A
        // step without "=" throws ArrayIndexOutOfBoundsException on kv[1].
        String[] step = arg.split(":", 2);
        if (step.length < 2) return false;
        String[] kv = step[1].split("=", 2);
        if (step[0].equals("extra")) intent.putExtra(kv[0], kv[1]);
        else if (step[0].equals("int")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
        else return false;
        return true;
    }

    /** The screens under the current one, as Android keeps them: controller, how it was started, request code. */
    private static final Deque<Object[]> back = new ArrayDeque<Object[]>();
    /**
     * Controller of the screen on top; null until show sets it.
     */
    private static ActivityController<? extends Activity> current;

    /**
     * The screen underneath is pushed with the intent and request code of the new screen, e.g. [A,
     * intent for B, 7]. When B finishes, back gives A that intent with code 7. A screen that is
     * already finishing is dropped rather than pushed.
     */
    private static Activity openNext(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("-> " + cls.getSimpleName());
        if (current != null && !current.get().isFinishing()) {
            current.pause().stop();
            back.push(new Object[]{current, intent, requestCode});
        }
        current = Robolectric.buildActivity(cls, intent).setup();
        settle(2);
        return current.get();
    }

    /** The current screen has finished: the one under it comes back, with the result if it asked for one. */
    private static Activity back() throws Exception {
        // Caller guarantees the stack is not empty.
        Activity finished = current.get();
        Object[] under = back.pop();
        current = (ActivityController<? extends Activity>) under[0];
        System.out.println("<- " + current.get().getClass().getSimpleName());
        // Only screens started for a result (request code 0 or more) receive one; -1 marks a plain
        // start.
        if ((Integer) under[2] >= 0) {
            shadowOf(current.get()).receiveResult((Intent) under[1], shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        // Mirrors the pause and stop done in openNext.
        current.start().resume();
        settle(2);
        return current.get();
    }

    /** A push message, as the push service hands it to the app (push started first, as the launcher does). */
    private static void push(String message) {
        // A false return leads to starting push work with an empty key and one retry, whose return
        // value is not checked.
        if (!PushManager.deliverMessage(RuntimeEnvironment.getApplication(), message)) {
            PushManager.startWork(RuntimeEnvironment.getApplication(), 0, "");
            PushManager.deliverMessage(RuntimeEnvironment.getApplication(), message);
        }
    }

    /** Taps a view as a finger would: one that is not enabled or not clickable does not take it. */
    private static void click(View v, String id) {
        // Mirrors a real tap: a disabled or non-clickable view is reported instead of clicked.
        if (v.isEnabled() && v.isClickable()) v.performClick();
        else System.out.println("click:" + id + " not taken (" + (v.isEnabled() ? "not clickable" : "not enabled") + ")");
    }

    /** Taps row n of a list (adapter position, header rows not counted) or item n of a RecyclerView. */
    private static void item(View v, int n) {
        // A pull-to-refresh wrapper is unwrapped to the list it contains.
        if (v instanceof PullToRefreshAdapterViewBase) v = ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView();
        if (v instanceof RecyclerView) {
            // The item must be laid out; an off-screen position gives null and fails below.
            View child = ((RecyclerView) v).getLayoutManager().findViewByPosition(n);
            float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // A down and, 50 ms later, an up at the item's centre, so the RecyclerView's own touch
            // handling sees a tap.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        AdapterView<?> list = (AdapterView<?>) v;
        // Header rows shift adapter positions: with one header, n = 0 becomes p = 1.
        int p = n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // Children are indexed from the first visible position; an off-screen row is null and
        // falls to performItemClick with no view.
        View row = list.getChildAt(p - list.getFirstVisiblePosition());
        // A row that handles its own taps gets the tap, as under a finger.
        if (row != null && row.isClickable()) row.performClick();
        else list.performItemClick(row, p, list.getItemIdAtPosition(p));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        // A simple name gets the activity package, e.g. "LoginActivity" becomes
        // lu.jalvinor.phone.activity.LoginActivity.
        return (Class<? extends Activity>) Class.forName(name.contains(".") ? name : "lu.jalvinor.phone.activity." + name);
    }

    private static View view(Activity activity, String id) {
        // The id is looked up by its resource name, so steps can use names such as "login_btn".
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its views win over activity views with the same
        // id.
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(res) : null;
        return v != null ? v : activity.findViewById(res);
    }

    /** A finger drawn across the middle of the screen, to the right or to the left. */
    private static void swipe(Activity activity, boolean right) {
        View root = activity.getWindow().getDecorView();
        // On a 480-wide screen, right runs from x 48 to 432 and left from 432 to 48, both at half
        // height.
        float y = root.getHeight() / 2f, from = root.getWidth() * (right ? 0.1f : 0.9f), to = root.getWidth() - from;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart, then the up at 110 ms, form a steady drag that pagers read as a
        // swipe.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Lets the worker threads answer and runs what they post to the main thread, the clock moving on as it waits. */
    static void settle(int seconds) throws InterruptedException {
        // Each round sleeps 100 ms of real time so worker threads can answer, then advances the
        // main looper clock 100 ms; settle(2) runs 20 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            runServices();
        }
    }

    /**
     * One controller per service class name, kept for the whole run so repeated starts reach the
     * same instance.
     */
    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    /** Starts the services that the screens asked for, as the system would (one instance each). */
    @SuppressWarnings("unchecked")
    private static void runServices() {
        Intent intent;
        // Drains every start request queued since the last call, including ones started while
        // earlier services ran.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    // Created only once per class; later starts skip creation and go straight to
                    // startCommand.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                    System.out.println("service: " + name.substring(name.lastIndexOf('.') + 1));
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The latest intent is delivered to onStartCommand on every start, new or existing.
            service.withIntent(intent).startCommand(0, services.size());
        }
    }

    private static void print(View v, String indent) {
        // Skips GONE and INVISIBLE views together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in parentheses, and a view with neither prints
            // nothing.
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            if (text.length() > 0) System.out.println(indent + text + (v.isEnabled() ? "" : " [disabled]"));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // The same indent prefix is passed down, so nesting is not shown.
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
