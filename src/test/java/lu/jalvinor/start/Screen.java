package lu.jalvinor.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens one activity as the app would and acts out the steps that Start was given (see Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screen {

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
            String[] step = arg.split(":", 2);
            if (step.length < 2) continue;
            String[] kv = step[1].split("=", 2);
            if (step[0].equals("extra")) intent.putExtra(kv[0], kv[1]);
            if (step[0].equals("int")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(2);
        for (String arg : args) {
            String[] step = arg.split(":", 2);
            if (step.length < 2) continue;
            String[] kv = step[1].split("=", 2);
            if (step[0].equals("type")) ((TextView) view(activity, kv[0])).setText(kv[1]);
            if (step[0].equals("sms")) {
                Object server = System.getProperties().get(SERVER);
                ((TextView) view(activity, kv[0])).setText((String) server.getClass()
                        .getMethod("smsCode", String.class).invoke(server, kv[1]));
            }
            if (step[0].equals("click")) view(activity, kv[0]).performClick();
            if (step[0].equals("open")) activity = openNext(new Intent(activity, activityClass(kv[0])));
            if (step[0].equals("wait")) settle(Integer.parseInt(kv[0]));
            if (step[0].equals("swipe")) swipe(activity, kv[0].equals("right"));
            settle(1);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) activity = openNext(started);
        }
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "");
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) print(toast.getView(), "toast: ");
            else System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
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

    private static Activity openNext(Intent intent) throws Exception {
        Class<? extends Activity> cls = activityClass(intent.getComponent().getClassName());
        System.out.println("-> " + cls.getSimpleName());
        Activity next = Robolectric.buildActivity(cls, intent).setup().get();
        settle(2);
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name.contains(".") ? name : "lu.jalvinor.phone.activity." + name);
    }

    private static View view(Activity activity, String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        return activity.findViewById(res);
    }

    /** A finger drawn across the middle of the screen, to the right or to the left. */
    private static void swipe(Activity activity, boolean right) {
        View root = activity.getWindow().getDecorView();
        float y = root.getHeight() / 2f, from = root.getWidth() * (right ? 0.1f : 0.9f), to = root.getWidth() - from;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Lets the worker threads answer and runs what they post to the main thread. */
    static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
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
