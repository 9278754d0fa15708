/*
 * Keeps at most one radio button checked among all buttons sharing this listener: when one becomes
 * checked, the previously remembered one is unchecked and the new one becomes checkedButton.
 */
package com.rk.meldaro.tasker;

import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * A simple implementation of behavior customary for radio group.
 */
public final class RadioGroupHelper implements CompoundButton.OnCheckedChangeListener
{
	public RadioButton checkedButton;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(isChecked)
		{
			if(null != checkedButton)
			{
				checkedButton.setChecked(false);
			}
			checkedButton = (RadioButton) buttonView;
		}
	}
}
