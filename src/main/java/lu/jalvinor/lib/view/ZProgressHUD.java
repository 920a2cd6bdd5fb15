package lu.jalvinor.lib.view;

import android.app.Dialog;
import android.content.Context;

import lu.jalvinor.phone.R;

/**
 * Progress dialog: a spinner on a dark box in the middle of the screen. Callers use
 * show(), dismiss() and isShowing() from Dialog.
 */
public class ZProgressHUD extends Dialog {

	public ZProgressHUD(Context context) {
		super(context, R.style.LibProgressHUD);
		setContentView(R.layout.dialog_progress_hud);
		setCanceledOnTouchOutside(false);
	}
}
