/*
 * The only member is a Builder. Its create() inflates view_ui_help into a UIDialog and sets the
 * title. It also wires the single ok button to either dismiss the dialog or pass it to the
 * listener with BUTTON_POSITIVE.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import lu.jalvinor.phone.R;

/**
 * Help dialog: a title, the help text of its layout and a "知道了" button.
 */
public class UIHelpView {

    /**
     * Title and listener are read when create() runs, so they must be set before it.
     */
    public static class Builder {
        private Context context;
        private String title;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public UIDialog create() {
            // This uses the Dialog style, not the LibDialog style of UIDialog.Builder.
            final UIDialog dialog = new UIDialog(context, R.style.Dialog);
            View layout = View.inflate(context, R.layout.view_ui_help, null);
            ((TextView) layout.findViewById(R.id.title_tv)).setText(title);
            // With a listener set, the dialog stays open unless the listener dismisses it.
            layout.findViewById(R.id.help_ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
