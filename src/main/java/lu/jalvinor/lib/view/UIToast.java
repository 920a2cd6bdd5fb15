package lu.jalvinor.lib.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lu.jalvinor.phone.R;

/**
 * Short toasts. show() is a normal toast; showCentral() puts the text in the middle of the screen.
 */
public class UIToast {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A text toast ignores setGravity on newer systems, so the centred toast carries its own view.
	 */
	public static void showCentral(Context context, String msg) {
		View layout = View.inflate(context, R.layout.toast_central, null);
		TextView textView = (TextView) layout.findViewById(R.id.toast_text);
		textView.setText(msg);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
