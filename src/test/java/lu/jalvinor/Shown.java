package lu.jalvinor;

import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import lu.jalvinor.phone.R;

/**
 * What a user sees in tests: the latest toast (UIToast.showCentral gives it its own view), and
 * the main thread run until the server has answered.
 */
public class Shown {

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until a toast shows or the activity finishes, at most five seconds. */
    public static void answer(android.app.Activity activity) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 100 && !activity.isFinishing() && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
