/*
 * Header helpers for the base activities; both look up views in the activity's current content, so
 * they only find what is already set when they run.
 */
package lu.jalvinor.lib.base;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import lu.jalvinor.phone.R;

/**
 * 头部（layout_head）的公共处理：标题文字和左右按钮的点击。
 */
class Heads {

    static void wire(Activity activity, View.OnClickListener listener) {
        for (int id : new int[]{R.id.left_button, R.id.right_button}) {
            View button = activity.findViewById(id);
            // A layout lacking either button is skipped rather than failing.
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    static void title(Activity activity, String title) {
        TextView head = (TextView) activity.findViewById(android.R.id.title);
        if (head != null) {
            head.setText(title);
        }
    }
}
