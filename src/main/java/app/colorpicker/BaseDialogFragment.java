/*
 * Shared base for simple two-button dialogs. onCreateView sets the title and an optional HTML
 * message from ids the subclass supplies, then wires both buttons through
 * BundleValidator.setupButtons. Each button gets a DialogButtonListener: type 0 routes to
 * onPositiveClick and type 1 to onNegativeClick. Subclasses may override the button texts and the
 * negative action.
 */
package app.colorpicker;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.BundleValidator;

import com.rk.meldaro.R;

public abstract class BaseDialogFragment extends BaseDialog {
	public TextView messageView;

	public abstract int getTitleResId();

	public abstract int getMessageResId();

	public abstract void onPositiveClick();

	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getTitleResId());
		View view = inflater.inflate(R.layout.dialog_simple_response, container, false);
		this.rootView = view;
		this.messageView = view.findViewById(R.id.dialog_message);
		// A message id of 0 means there is no message, so the view is set to GONE and takes no
		// space; ColorChangeDialogFragment relies on this.
		if (getMessageResId() != 0) {
			messageView.setText(Html.fromHtml(getString(getMessageResId())));
		} else {
			messageView.setVisibility(View.GONE);
		}
		String positiveButtonName = getPositiveText();
		DialogButtonListener positiveListener = new DialogButtonListener(this, 0);
		String negativeButtonName = getNegativeText();
		BundleValidator.setupButtons(view, positiveButtonName, positiveListener, negativeButtonName, new DialogButtonListener(this, 1));
		return view;
	}

	public String getNegativeText() {
		return getString(android.R.string.cancel);
	}

	public String getPositiveText() {
		return getString(android.R.string.ok);
	}

	public void onNegativeClick() {
		dismiss();
	}
}
