package lu.jalvinor.phone.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text field helpers.
 */
public class EditUtils {

	/**
	 * Keeps the field at most maxLength characters long and shows in counter how many are left.
	 */
	public static void editChange(final EditText edit, final TextView counter, final int maxLength) {
		counter.setText(String.valueOf(maxLength - edit.getText().length()));
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > maxLength) {
					// Cutting the text calls this method again with the shortened text.
					s.delete(maxLength, s.length());
					return;
				}
				counter.setText(String.valueOf(maxLength - s.length()));
			}
		});
	}
}
