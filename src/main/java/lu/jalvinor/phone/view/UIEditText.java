package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, used as an XML tag in the layouts.
 */
public class UIEditText extends EditText {

	public UIEditText(Context context) {
		super(context);
	}

	public UIEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
