package lu.jalvinor.phone;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import lu.jalvinor.phone.activity.IndexActivity;

/**
 * What the side-menu tests share: waiting for the server's replies, the screen the menu shows,
 * the rows of a pull-to-refresh list, and a tap on the row that shows a text.
 */
public class MenuScreens {

    /** Runs the main looper until the condition holds, at most five seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    public static Fragment shown(IndexActivity index) {
        return index.getSupportFragmentManager().findFragmentById(R.id.index_content);
    }

    /** Rows of the list's own adapter (without the pull-to-refresh header and footer). */
    public static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the nearest view that takes taps around the text shown under root. */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
