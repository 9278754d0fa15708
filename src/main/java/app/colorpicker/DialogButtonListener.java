/*
 * Click listener that calls the dialog's onPositiveClick when buttonType is 0 and onNegativeClick
 * for any other value, such as 1.
 */
package app.colorpicker;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
	public final int buttonType;
	public final BaseDialogFragment dialog;

	public DialogButtonListener(BaseDialogFragment dialog, int buttonType) {
		this.buttonType = buttonType;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		switch (buttonType) {
		case 0:
			dialog.onPositiveClick();
		break;
		default:
			dialog.onNegativeClick();
		}
	}
}
