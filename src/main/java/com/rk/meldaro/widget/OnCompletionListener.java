package com.rk.meldaro.widget;

import app.backup2.SelectableText;

/**
 * Told when a suggestion of an XAutoCompleteTextView is taken as its text.
 */
public interface OnCompletionListener {
	void onDescriptionSelected(SelectableText completion);
}
