/*
 * Builds a dialog with a title, an editable text field, optional positive and negative buttons, a
 * block of three preset reason tags that can be hidden, and a bottom message line. Callers chain
 * Builder setters to record texts, listeners and the visibility flag, then call create(), which
 * inflates the layout, wires the tag toggles and applies each stored value to its view. create()
 * also stores the text field and the bottom message view in static fields. As a result,
 * getMessage() and setVisible() act on the most recently created dialog and need create() to have
 * run first.
 */
package lu.jalvinor.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lu.jalvinor.phone.R;

public class UIEditDialog extends Dialog {

	public UIEditDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected UIEditDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UIEditDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		/**
		 * Static and public, so every Builder shares it; each create() overwrites it with that
		 * dialog's field.
		 */
		public static EditText messageTV;
		private String message;
		private String hint;
		private String bottom_msg;
		private String positiveText;
		private String negativeText;
		/**
		 * Read by setRefuse: true hides refuse_reason_layout and false shows it, so the block
		 * stays hidden unless setVisible(false) is called before create().
		 */
		private boolean isGone = true;

		private OnClickListener pListener;
		private OnClickListener nListener;
		/**
		 * Static like messageTV, so the static setVisible() shows the bottom line of whichever
		 * dialog was created last.
		 */
		private static TextView bottom_msgs;

		/**
		 * Per-builder references set in create(); the tag listener recolours these views, so they
		 * belong to this builder's latest dialog.
		 */
		private TextView foundation_tag, major_tag, education_tag;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setVisible(boolean isGone) {
			this.isGone = isGone;
			return this;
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
		 * The setters only store values, and nothing reaches the views until this method applies
		 * them. Calling create() twice on one builder gives two dialogs but leaves the fields
		 * pointing at the second.
		 */
		public UIDialog create() {
			final UIDialog dialog = new UIDialog(context, R.style.Dialog);
			View layout = View.inflate(context, R.layout.view_ui_edit_dialog,
					null);
			bottom_msgs = (TextView) layout.findViewById(R.id.bottom_msg);

			foundation_tag = (TextView) layout.findViewById(R.id.foundation_tag);
			major_tag = (TextView) layout.findViewById(R.id.major_tag);
			education_tag = (TextView) layout.findViewById(R.id.education_tag);

			// One shared listener serves all three tags and tells them apart by view id.
			foundation_tag.setOnClickListener(listener);
			major_tag.setOnClickListener(listener);
			education_tag.setOnClickListener(listener);
			setTitleString(layout);
			setMessageString(layout);
			setRefuse(layout);
			setPositiveButton(dialog, layout);
			setNegativeButton(dialog, layout);
			setHint(layout);
			setBottomMsg(layout);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setRefuse(View layout) {
			RelativeLayout relativeLayout = (RelativeLayout) layout
					.findViewById(R.id.refuse_reason_layout);
			if (isGone) {
				relativeLayout.setVisibility(View.GONE);
			} else {
				relativeLayout.setVisibility(View.VISIBLE);
			}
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
		 * Stores the field in the static messageTV. The message is written only when non-empty, so
		 * an empty or null message keeps whatever text the layout defines.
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
							// Returning true marks only Enter key events as handled. IME actions
							// without a key event return false and keep their default behaviour.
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
		 * With no positive text, the button is hidden, and the divider tag2 is hidden only if the
		 * negative text is empty too. If this is the only button, it takes the btn_dialog_bottom
		 * background.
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
						// Without a listener, a click dismisses the dialog. With one, only the
						// listener runs, so it must dismiss the dialog itself if it should close.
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
		 * Mirror of setPositiveButton for the negative button. Between them, tag2 is hidden
		 * exactly when both texts are empty, whichever method runs last.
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

		/**
		 * Each tag toggles its phrase in the text field. The field is split on ';' and then on
		 * '；', and the phrase is appended when no piece equals it. When a piece does equal it, the
		 * text is rebuilt from the other pieces, each followed by ';'. For example, "abc" becomes
		 * "abc;" plus the phrase plus ";". Tapping again splits that into "abc" and the phrase,
		 * giving "abc;". For empty text, sep is "", so the result is the phrase plus ";".
		 */
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field of the dialog whose tag was tapped; the static messageTV is the last
				// built dialog's.
				EditText messageTV = (EditText) v.getRootView().findViewById(R.id.content_tv);
				// Text that does not end in a separator gets a ';' before the phrase.
				String sep = messageTV.getText().toString().matches("(?s).*[^;；]") ? ";" : "";
				// The cases differ only in the phrase and the tag view they recolour.
				switch (v.getId()) {
				case R.id.foundation_tag:
					String message = messageTV.getText().toString();
					// split drops trailing empty strings, so a text ending in ';' does not yield
					// an empty last piece. Every occurrence of the phrase is removed, not just the
					// first.
					String[] arr = message.split(";");
					String lastMessage = "";
					boolean isHave = false;
					for (int i = 0; i < arr.length; i++) {
						String[] arrs = arr[i].split("；");
						for (int j = 0; j < arrs.length; j++) {
							if (arrs[j].equals("基础知识不扎实")) {
								isHave = true;
							} else {
								lastMessage += arrs[j] + ";";
							}
						}
					}

					// Appending keeps the user's text as typed, with sep after it. Only removal
					// rewrites the separators.
					if (!isHave) {
						messageTV.setText(message + sep + "基础知识不扎实;");
						// The tag's look follows whether the phrase was in the text at tap time:
						// white on btn_red after adding, red text on btn_red_border after
						// removing.
						foundation_tag.setTextColor(Color
								.parseColor("#ffffff"));
						foundation_tag.setBackgroundResource(R.drawable.btn_red);
					} else {
						messageTV.setText(lastMessage);
						foundation_tag.setTextColor(Color
								.parseColor("#ce3a46"));
						foundation_tag
								.setBackgroundResource(R.drawable.btn_red_border);
					}
					break;
				// Same toggle as foundation_tag, with this tag's phrase.
				case R.id.major_tag:
					String message1 = messageTV.getText().toString();
					String[] arr1 = message1.split(";");
					String lastMessage1 = "";
					boolean isHave1 = false;
					for (int i = 0; i < arr1.length; i++) {
						String[] arrs = arr1[i].split("；");
						for (int j = 0; j < arrs.length; j++) {
							if (arrs[j].equals("专业不对口")) {
								isHave1 = true;
							} else {
								lastMessage1 += arrs[j] + ";";
							}
						}
					}

					if (!isHave1) {
						messageTV.setText(message1 + sep + "专业不对口;");
						major_tag.setTextColor(Color.parseColor("#ffffff"));
						major_tag.setBackgroundResource(R.drawable.btn_red);
					} else {
						messageTV.setText(lastMessage1);
						major_tag.setTextColor(Color.parseColor("#ce3a46"));
						major_tag
								.setBackgroundResource(R.drawable.btn_red_border);
					}
					break;
				// Same toggle as foundation_tag, with this tag's phrase.
				case R.id.education_tag:
					String message2 = messageTV.getText().toString();
					String[] arr2 = message2.split(";");
					String lastMessage2 = "";
					boolean isHave2 = false;
					for (int i = 0; i < arr2.length; i++) {
						String[] arrs = arr2[i].split("；");
						for (int j = 0; j < arrs.length; j++) {
							if (arrs[j].equals("学历不符合")) {
								isHave2 = true;
							} else {
								lastMessage2 += arrs[j] + ";";
							}
						}
					}

					if (!isHave2) {
						messageTV.setText(message2 + sep + "学历不符合;");
						education_tag.setTextColor(Color
								.parseColor("#ffffff"));
						education_tag.setBackgroundResource(R.drawable.btn_red);
					} else {
						messageTV.setText(lastMessage2);
						education_tag.setTextColor(Color
								.parseColor("#ce3a46"));
						education_tag
								.setBackgroundResource(R.drawable.btn_red_border);
					}
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Reads the static field, so it returns the text of the last created dialog from any
		 * Builder.
		 */
		public static String getMessage() {
			return messageTV.getText().toString();
		}

		public static void setVisible() {
			bottom_msgs.setVisibility(View.VISIBLE);
		}
	}
}
