/*
 * Builds a rating dialog with a star bar, whose whole-number value is shown with a level label,
 * plus an editable comment field, an optional tag line, optional positive and negative buttons and
 * a bottom warning line. Callers chain Builder setters and then call create(), which inflates the
 * layout, hooks the rating listener and applies each stored value. create() stores the text field,
 * rating bar and bottom message view in static fields. So getMessage(), getLevel() and
 * setVisible(int) read or change the most recently created dialog and need a prior create().
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import lu.jalvinor.phone.R;

public class UIStarEditDialog extends Dialog {

	public UIStarEditDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected UIStarEditDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UIStarEditDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		/**
		 * Static, so shared by every Builder and replaced on each create().
		 */
		private static EditText messageTV;
		private String message;
		private String hint;
		private String bottom_msg;
		private String messageTag;
		private String positiveText;
		private String negativeText;

		private OnClickListener pListener;
		private OnClickListener nListener;
		private static TextView bottom_msgs;
		/**
		 * Static so getLevel() can read it without a builder; it holds the last created dialog's
		 * bar.
		 */
		private static RatingBar ratingBar;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getText(title).toString();
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message).toString();
			return this;
		}

		public Builder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		public Builder setBottomMsg(String bottom_msg) {
			this.bottom_msg = bottom_msg;
			return this;
		}

		public Builder setMessageTag(String messageTag) {
			this.messageTag = messageTag;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveText = context.getText(positiveButtonText).toString();
			this.pListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.pListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeText = context.getText(negativeButtonText).toString();
			this.nListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.nListener = listener;
			return this;
		}

		/**
		 * The rating listener is attached before any setter output is applied. The level text
		 * changes only when the rating changes, so the layout's initial text shows until then.
		 */
		public UIDialog create() {
			final UIDialog dialog = new UIDialog(context, R.style.Dialog);
			View layout = View.inflate(context, R.layout.view_ui_star_edit_dialog,
					null);
			final TextView dialog_com_level = (TextView) layout
					.findViewById(R.id.dialog_com_level);
			bottom_msgs = (TextView) layout.findViewById(R.id.bottom_msg);
			ratingBar = (RatingBar) layout.findViewById(R.id.ratingbar);
			// The rating is truncated to an int: 1–3, 4–6 and 7–9 each map to one label. Any other
			// whole value, such as 0, leaves the label empty, so 0 shows "0()". A rating of 5.5
			// becomes 5 and shows "5(" plus the middle label plus ")".
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					String levelStr = "";
					switch ((int)rating) {
					case 1:
					case 2:
					case 3:
						levelStr = "初级";
						break;
					case 4:
					case 5:
					case 6:
						levelStr = "中级";
						break;
					case 7:
					case 8:
					case 9:
						levelStr = "高级";
						break;

					default:
						break;
					}
					dialog_com_level.setText((int)rating+"("+levelStr+")");
				}
			});
			setTitleString(layout);
			setMessageString(layout);
			setPositiveButton(dialog, layout);
			setNegativeButton(dialog, layout);
			setMessageTag(layout);
			setHint(layout);
			setBottomMsg(layout);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setHint(View layout) {
			EditText editText = (EditText) layout.findViewById(R.id.content_tv);
			if (!TextUtils.isEmpty(hint)) {
				editText.setHint(hint);
			}
		}

		private void setBottomMsg(View layout) {
			TextView textView = (TextView) layout.findViewById(R.id.bottom_msg);
			if (!TextUtils.isEmpty(bottom_msg)) {
				textView.setText(bottom_msg);
			}
		}

		private void setTitleString(View layout) {
			TextView titleTV = (TextView) layout.findViewById(R.id.title_tv);
			if (!TextUtils.isEmpty(title)) {
				titleTV.setText(title);
			} else {
				titleTV.setVisibility(View.GONE);
				layout.findViewById(R.id.tag1).setVisibility(View.GONE);
			}
		}

		/**
		 * Writes the tag line only when messageTag is non-empty, so otherwise the layout's own
		 * text stays.
		 */
		private void setMessageTag(View view) {
			TextView textView = (TextView) view
					.findViewById(R.id.dialog_com_tag);
			if (!TextUtils.isEmpty(messageTag)) {
				textView.setText(messageTag);
			}
		}

		/**
		 * Same setup as the other edit dialog: Enter key events hide the keyboard and are reported
		 * handled, and a non-empty message replaces the layout's text.
		 */
		private void setMessageString(View layout) {
			messageTV = (EditText) layout.findViewById(R.id.content_tv);
			messageTV
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							boolean result = false;
							// IME actions deliver no key event
							if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										messageTV.getWindowToken(), 0);
							}
							if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								result = true;
							}
							return result;
						}
					});
			if (!TextUtils.isEmpty(message)) {
				messageTV.setText(message);
			}
		}

		/**
		 * Hidden without text. tag2 goes only when both texts are empty, and a lone button gets
		 * btn_dialog_bottom.
		 */
		private void setPositiveButton(final UIDialog dialog, View layout) {
			Button textView = (Button) layout.findViewById(R.id.positiveButton);
			if (TextUtils.isEmpty(positiveText)) {
				textView.setVisibility(View.GONE);
				if (TextUtils.isEmpty(negativeText)) {
					layout.findViewById(R.id.tag2).setVisibility(View.GONE);
				}
			} else {
				if (TextUtils.isEmpty(negativeText)) {
					textView.setBackgroundResource(R.drawable.btn_dialog_bottom);
				}
				textView.setText(positiveText);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A null listener dismisses the dialog; otherwise the listener alone
						// decides whether it closes.
						if (pListener == null) {
							dialog.dismiss();
						} else {
							pListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			}

		}

		/**
		 * Mirror of setPositiveButton for the negative button and BUTTON_NEGATIVE.
		 */
		private void setNegativeButton(final UIDialog dialog, View layout) {
			Button textView = (Button) layout.findViewById(R.id.negativeButton);
			if (TextUtils.isEmpty(negativeText)) {
				textView.setVisibility(View.GONE);
				if (TextUtils.isEmpty(positiveText)) {
					layout.findViewById(R.id.tag2).setVisibility(View.GONE);
				}
			} else {
				if (TextUtils.isEmpty(positiveText)) {
					textView.setBackgroundResource(R.drawable.btn_dialog_bottom);
				}
				textView.setText(negativeText);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (nListener == null) {
							dialog.dismiss();
						} else {
							nListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			}

		}

		public static String getMessage() {
			return messageTV.getText().toString();
		}

		/**
		 * Returns the raw float rating, not the truncated value shown in dialog_com_level.
		 */
		public static float getLevel() {
			return ratingBar.getRating();
		}

		/**
		 * type=0 (未填写评星)
		 * type=1 （未填写评语）
		 * @param type
		 */
		public static void setVisible(int type) {
			// Any type other than 0 selects the second message; both cases then make the line
			// visible.
			if (type == 0) {
				bottom_msgs.setText("您忘了给学员评星了!");
			} else {
				bottom_msgs.setText("您忘记给学员写评语了!");
			}
			bottom_msgs.setVisibility(View.VISIBLE);
		}
	}
}
