package com.rk.meldaro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete field that knows when a picked suggestion replaces its text: blockCompletion is
 * set for the time of replaceText. The platform converts the picked item just before
 * replaceText; that item (lastConverted) is converted again with blockCompletion set, so a
 * subclass can take it as the completion.
 */
public class DropDownHost extends AppCompatAutoCompleteTextView {

	public boolean blockCompletion;
	public Object lastConverted;

	public DropDownHost(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void replaceText(final CharSequence text) {
		blockCompletion = true;
		try {
			if (null != lastConverted) {
				convertSelectionToString(lastConverted);
			}
			super.replaceText(text);
		} finally {
			blockCompletion = false;
		}
	}
}
