/*
 * The Builder only stores texts and listeners; create() inflates dialog_ui. It hides the title,
 * message and each button whose text is empty, and wires the remaining buttons. The two dividers
 * follow from which buttons remain. A button click either dismisses the dialog or calls the
 * listener with the button's which value, not both.
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lu.jalvinor.phone.R;

/**
 * Dialog with a title, a message and up to two buttons, made by UIDialog.Builder.
 */
public class UIDialog extends Dialog {

	public UIDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Nothing is built until create(), so setters called after it do not change a dialog already
	 * made.
	 */
	public static class Builder {
		private Context context;
		private CharSequence title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener pListener;
		private DialogInterface.OnClickListener nListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * With a listener the dialog stays open until the listener dismisses it; with null the
		 * button just closes the dialog.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.pListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.nListener = listener;
			return this;
		}

		public UIDialog create() {
			final UIDialog dialog = new UIDialog(context, R.style.LibDialog);
			View layout = View.inflate(context, R.layout.dialog_ui, null);

			TextView titleTV = (TextView) layout.findViewById(R.id.dialog_ui_title);
			// A null or empty title hides its view instead of showing a blank line.
			if (TextUtils.isEmpty(title)) {
				titleTV.setVisibility(View.GONE);
			} else {
				titleTV.setText(title);
			}
			TextView messageTV = (TextView) layout.findViewById(R.id.dialog_ui_message);
			if (TextUtils.isEmpty(message)) {
				messageTV.setVisibility(View.GONE);
			} else {
				messageTV.setText(message);
			}

			// setButton returns whether the button is shown, and that drives the dividers below.
			boolean hasPositive = setButton(dialog, layout, R.id.dialog_ui_positive,
					positiveText, pListener, DialogInterface.BUTTON_POSITIVE);
			boolean hasNegative = setButton(dialog, layout, R.id.dialog_ui_negative,
					negativeText, nListener, DialogInterface.BUTTON_NEGATIVE);
			// With both buttons every divider stays. With one button only the divider between
			// buttons goes. With none, the divider above the buttons goes too.
			if (!hasPositive || !hasNegative) {
				layout.findViewById(R.id.dialog_ui_button_divider).setVisibility(View.GONE);
			}
			if (!hasPositive && !hasNegative) {
				layout.findViewById(R.id.dialog_ui_divider).setVisibility(View.GONE);
			}
			// The content view is set only after all visibilities are decided; showing the dialog
			// is left to the caller.
			dialog.setContentView(layout);
			return dialog;
		}

		private boolean setButton(final UIDialog dialog, View layout, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) layout.findViewById(id);
			// Null or empty text hides the button and leaves it without a click handler.
			if (TextUtils.isEmpty(text)) {
				button.setVisibility(View.GONE);
				return false;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a listener the button closes the dialog itself; with one, closing is
					// up to the listener.
					if (listener == null) {
						dialog.dismiss();
					} else {
						// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve
						// both buttons.
						listener.onClick(dialog, which);
					}
				}
			});
			return true;
		}
	}
}
