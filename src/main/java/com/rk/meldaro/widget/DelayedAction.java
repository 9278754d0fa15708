package com.rk.meldaro.widget;

import android.widget.ListAdapter;

/**
 * Posted by XAutoCompleteTextView to open its suggestions after a tap: kind 0 after a tap on the
 * focused field, kind 1 100 ms after the field gained focus (which a tap marks as pendingShow); both
 * act alike.
 */
public final class DelayedAction implements Runnable {
	public final XAutoCompleteTextView view;

	public DelayedAction(final XAutoCompleteTextView view, final int kind) {
		this.view = view;
	}

	@Override
	public void run() {
		final XAutoCompleteTextView view = this.view;
		if (view.pendingShow && view.isFocused() && !view.isPopupShowing()) {
			view.pendingShow = false;
			final ListAdapter adapter = view.getAdapter();
			if (null != adapter && adapter.getCount() > 0) {
				view.showDropDown();
			} else {
				// Nothing loaded yet: load for the current text; the list opens when rows arrive.
				view.scheduleFilter(view.getText(), true);
			}
		}
	}
}
