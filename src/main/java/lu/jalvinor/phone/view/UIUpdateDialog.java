/*
 * A dialog subclass that adds nothing to UIDialog: both the dialog and its nested Builder only
 * pass their arguments to the parent constructors.
 */
package lu.jalvinor.phone.view;

import android.content.Context;

/**
 * 更新提示和下载进度的对话框，样式与 UIDialog 相同
 */
public class UIUpdateDialog extends UIDialog {

	public UIUpdateDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends UIDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
