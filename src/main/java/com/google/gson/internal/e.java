package com.google.gson.internal;

import android.content.ContentUris;
import android.database.Cursor;

import app.backup2.SelectableText;
import app.popup.MenuActionListener;
import app.statistics.StatisticsContract;

import com.rk.meldaro.R;
import com.rk.meldaro.StatisticsActivity;
import com.rk.meldaro.util.statistics.StatsCriteria;
import com.rk.meldaro.widget.statistics.CardClickListener;

/**
 * Holds a target j for one kind of job. Kind 14: j is the fragment whose loaders serve the
 * suggestions of XAutoCompleteTextView fields. Kind 3: j is a statistics card's CardClickListener
 * and this handles the card's popup menu.
 */
public final class e implements MenuActionListener {
	public final int kind;
	public final Object j;

	public e(final int kind, final Object j) {
		this.kind = kind;
		this.j = j;
	}

	/**
	 * Column of the suggestion text in a row of suggestion loader id: 0 descriptions
	 * (short_description), 1 tags (tag), 2 the record a description was last used in (its tag).
	 */
	public static int k(final int loaderId) {
		return 2 == loaderId ? 3 : 1;
	}

	/** The suggestion of the cursor's current row: its text and, for tags, the tag colour (-1 none). */
	public static SelectableText j(final int loaderId, final Cursor cursor) {
		final SelectableText text = new SelectableText();
		text.text = cursor.getString(k(loaderId));
		final int colorColumn = 2 == loaderId ? 7 : 4;
		if (0 != loaderId && !cursor.isNull(colorColumn)) {
			text.selectedIndex = cursor.getInt(colorColumn);
		}
		return text;
	}

	/** Kind 3: deletes the card's statistic, undoable from the activity's undo bar. */
	@Override
	public boolean onActionSelected(final int id) {
		if (3 != kind || R.id.action_delete_statistic != id) {
			return false;
		}
		final CardClickListener listener = (CardClickListener) j;
		final StatisticsActivity activity = (StatisticsActivity) listener.card.listener;
		final StatsCriteria criteria = listener.card.getStatsCriteria();
		activity.getContentResolver().delete(ContentUris.withAppendedId(StatisticsContract.STATISTICS_URI,
				Long.parseLong(criteria.getId())), null, null);
		activity.getContentResolver().notifyChange(StatisticsContract.MANUAL_NOTIFY_URI, null);
		activity.undoBar.show(false, activity.getString(R.string.statistic_deleted), criteria);
		return true;
	}
}
