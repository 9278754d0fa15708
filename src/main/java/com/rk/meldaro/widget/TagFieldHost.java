package com.rk.meldaro.widget;

import app.backup2.SelectableText;

/**
 * Receives the tag (text and colour) loaded for the description picked in an
 * XAutoCompleteTextView.
 */
public interface TagFieldHost {
	void onTagSelected(SelectableText tag);
}
