/*
 * Confirmation preference with a fixed reset-data message that notifies its change listener only
 * when the user confirms.
 */
package com.rk.meldaro.dialog;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.rk.meldaro.R;

public class ResetDataDialogPreference extends DialogPreference {

	public ResetDataDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogMessage(R.string.pref_reset_data_message);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult)
		{
			// The listener receives null, and its boolean result is ignored here, so returning
			// false changes nothing.
			callChangeListener(null);
		}
	}
}
