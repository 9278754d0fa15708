/*
 * Binds rows of a time-record cursor into list items. Each row shows a title, an optional tagged
 * text, a formatted duration, a start–end time range and day labels that separate entries of
 * different days. newView inflates the row and stores an EntryRowHolder as its tag, and bindView
 * reads that holder back, so every bound view must come from newView. While binding, bindView
 * peeks at the next cursor row's end time to decide whether a day separator follows, and keeps the
 * label text for each day in dayLabels. It also hands a pooled CountUpdater, which holds a weak
 * reference to the row, to StatisticsLoader, and shows a marker drawable when dayLabelCache holds
 * a positive count for the record.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.core.util.Pools;
import androidx.fragment.app.FragmentActivity;

import com.rk.meldaro.R;

import androidx.cursoradapter.widget.CursorAdapter;
import app.billing2.WorkDependencyDao;
import app.backup2.AnimationUtils3;
import app.backup2.TimeRecordUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Formatter;

public final class EntryListAdapter extends CursorAdapter {

	public static final Pools.SimplePool entryCache = new Pools.SimplePool(50);
	/**
	 * Shared by all adapters and keyed by record id; bindView only reads it and treats a missing
	 * entry as a count of 0.
	 */
	public static final LruCache dayLabelCache = new LruCache(50);

	public final LayoutInflater inflater;
	public final WorkDependencyDao formatters;
	public final SparseArray dayLabels;
	/**
	 * Reused by every bindView call instead of being allocated per row, so binding must stay on a
	 * single thread.
	 */
	public final Calendar calendar = Calendar.getInstance();
	public final boolean showMarkers;

	public int currentYear;
	public long nextStart;

	public EntryListAdapter(final FragmentActivity context, boolean showMarkers) {
		// Starts with no cursor and no flags, so the list stays empty until a cursor is supplied
		// through the CursorAdapter API.
		super(context, null, 0);
		inflater = LayoutInflater.from(context);
		formatters = AnimationUtils3.newFormatter();
		dayLabels = new SparseArray();
		this.showMarkers = showMarkers;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		final EntryRowHolder holder = (EntryRowHolder) view.getTag();
		holder.recordId = cursor.getLong(0);
		final CharArrayBuffer titleBuffer = holder.titleBuffer;
		// Copies column 1 into the holder's reusable buffer; only the first sizeCopied chars are
		// valid, because the array may still hold text from an earlier row.
		cursor.copyStringToBuffer(1, titleBuffer);
		holder.titleView.setText(titleBuffer.data, 0, titleBuffer.sizeCopied);
		final CharArrayBuffer noteBuffer = holder.noteBuffer;
		cursor.copyStringToBuffer(3, noteBuffer);
		final int noteLength = noteBuffer.sizeCopied;
		// An empty column 3 hides the tag view. Otherwise the view shows column 3's text on a
		// background built from the color in column 7.
		if (noteLength > 0) {
			holder.durationView.setVisibility(View.VISIBLE);
			holder.durationView.setText(noteBuffer.data, 0, noteLength);
			int color = cursor.getInt(7);
			TimeRecordUtils.applyTagBackground(holder.durationView, color);
		} else {
			holder.durationView.setVisibility(View.GONE);
		}

		final TextView view2 = holder.noteView;

		final SpannableStringBuilder textBuilder = holder.textBuilder;
		long elapsedTime = cursor.getLong(6);
		TimeRecordUtils.appendDuration(elapsedTime, textBuilder, TimeRecordUtils.minuteSpanStyle);

		view2.setText(textBuilder);

		final long startTimeMillis = cursor.getLong(4);
		final long endTimeMillis = cursor.getLong(5);
		WorkDependencyDao formatters = this.formatters;
		TextView mLinkPredicateText = holder.flagView;

		StringBuilder builder = (StringBuilder) formatters.second;
		// Cleared so the range text read back from this builder covers only this row; the code
		// relies on formatters.first writing into it.
		builder.setLength(0);
		DateUtils.formatDateRange(context, (Formatter) formatters.first, startTimeMillis, endTimeMillis,
								  DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		mLinkPredicateText.setText(builder);

		// Use the cached count, or reset it if it is not cached
		CountHolder countHolder = (CountHolder) dayLabelCache.get(holder.recordId);
		if (countHolder != null)
		{
			holder.count = countHolder.count;
		}
		else
		{
			holder.count = 0;
		}

		if (holder.count > 0)
		{
			holder.flagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_xedge_treeview_right, 0);
		}
		else
		{
			holder.flagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// Takes a pooled updater from CountUpdater.cache, or a new one when the pool is empty.
		// Either way it gets a weak reference to this holder, the record id and a zero count
		// before it is queued, so queued work does not keep the holder from being collected.
		CountUpdater r = (CountUpdater) CountUpdater.cache.acquire();
		if (r == null)
		{
			r = new CountUpdater();
			r.holderRef = new WeakReference<EntryRowHolder>(holder);
			r.recordId = holder.recordId;
			r.count = 0;
		}
		else
		{
			r.holderRef = new WeakReference<EntryRowHolder>(holder);
			r.recordId = holder.recordId;
			r.count = 0;
		}
		com.rk.meldaro.widget.statistics.StatisticsLoader.INSTANCE.enqueue(r);

		// Hide or show the row button
		if (showMarkers)
		{
			holder.rowView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.rowView.setVisibility(View.GONE);
		}

		final int position = cursor.getPosition();

		Calendar calendar = this.calendar;
		calendar.setTimeInMillis(endTimeMillis);
		final int currentYear = calendar.get(Calendar.YEAR);
		// Day of year is at most 366, so the key year * 1000 + day is unique per calendar day; for
		// example, day 45 of year Y gives Y * 1000 + 45.
		final int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
		// Day labels are cached under year * 1000 + day of year
		int currentKey = currentYear * 1000 + currentDay;

		SparseArray dayLabels = this.dayLabels;
		String outString = (String) dayLabels.get(currentKey);
		if (outString == null) {
			outString = formatters.formatRange(context, endTimeMillis, endTimeMillis,
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE).toUpperCase();
			dayLabels.put(currentKey, outString);
		}

		int nextKey = currentKey;
		String nextText = outString;
		int count = cursor.getCount();
		// On the last row there is no following row, so the shadow shows and the separator stays
		// hidden.
		if (position + 1 >= count) {
			holder.shadowView.setVisibility(View.VISIBLE);
			holder.sectionView.setVisibility(View.GONE);
		}
		else
		{
			// CursorAdapter positions the cursor on the row being bound; moving back after reading
			// column 5 keeps the later reads in this method on that row.
			cursor.moveToPosition(position + 1);
			long nextEndTimeMillis = cursor.getLong(5);
			cursor.moveToPosition(position);
			this.nextStart = nextEndTimeMillis;

			calendar.setTimeInMillis(nextEndTimeMillis);
			final int nextYear = calendar.get(Calendar.YEAR);
			this.currentYear = nextYear;
			final int nextDay = calendar.get(Calendar.DAY_OF_YEAR);

			// Show a day header when the next entry falls on another day
			if (currentDay == nextDay && currentYear == nextYear) {
				holder.shadowView.setVisibility(View.VISIBLE);
				holder.sectionView.setVisibility(View.GONE);
			} else {
				TextView headerView = holder.sectionView;

				// The separator shows the label of the next row's day, built from nextStart in the
				// same way as the current day's label and cached under nextKey.
				nextKey = nextYear * 1000 + nextDay;
				nextText = (String) dayLabels.get(nextKey);
				if (nextText == null) {
					long nextStart = this.nextStart;
					nextText = formatters.formatRange(context, nextStart, nextStart,
							DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE).toUpperCase();

					dayLabels.put(nextKey, nextText);
				}

				headerView.setVisibility(View.VISIBLE);
				headerView.setText(nextText);
				holder.shadowView.setVisibility(View.GONE);
			}
		}

		// Only the first row shows its own day label on top, because no earlier row's separator
		// comes before it.
		if (position == 0) {
			holder.labelView.setVisibility(View.VISIBLE);
			holder.labelView.setText(outString);
		} else {
			holder.labelView.setVisibility(View.GONE);
		}

		// The holder keeps the keys and labels of this row's day and of the following day; when no
		// separator is shown, the following-day values equal this row's.
		holder.sectionKey = currentKey;
		holder.headerBefore = outString;
		holder.headerAfter = nextText;
		holder.sectionId = nextKey;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = inflater.inflate(R.layout.list_item_track, viewGroup, false);

		EntryRowHolder holder = new EntryRowHolder();
		holder.titleView = (TextView) view.findViewById(R.id.text1);
		holder.durationView = (TextView) view.findViewById(R.id.date);

		holder.noteView = (TextView) view.findViewById(R.id.value);
		holder.flagView = (TextView) view.findViewById(R.id.link_predicate);

		holder.labelView = (TextView) view.findViewById(R.id.tabIndicator);
		holder.sectionView = (TextView) view.findViewById(R.id.sectionSeparator);
		holder.rowView = view.findViewById(R.id.imageButton2);
		holder.shadowView = view.findViewById(R.id.image);

		final Context appContext = context.getApplicationContext();

		holder.rowView.setOnClickListener(new ActionClickListener(appContext, holder));
		view.setTag(holder);
		return view;
	}
}
