/*
 * Loads per-row duration statistics: it queries the URI and sort clause from a GlanceItem built
 * from settings, using the selection and arguments in the query pair, then walks the cursor twice.
 * The first pass sums durations and finds the largest; the second builds one ItemEntry per row
 * with a formatted time, a per-mille share of the total and a percent label. The result also
 * carries the total duration label and an icon size chosen by the rows' shares. query must be set
 * before loading; the cursor is closed at the end.
 */
package app.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

import app.backup2.GlanceItem;
import app.backup2.GlanceSettings;
import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.loader.ContextLoader;

public final class TrackStatsLoader extends ContextLoader {

	/**
	 * first holds the selection string, second its String[] arguments.
	 */
	public Pair query;

	public TrackStatsLoader(Context context, Uri[] observedUris) {
		super(context, observedUris);
	}

	@Override
	public final LoadResult loadInBackground() {
		final Context context = this.context;
		final GlanceItem gi = GlanceSettings.buildGlanceItem(context);
		final LoadResult r = new LoadResult();
		ArrayList<ItemEntry> entries = r.items = new ArrayList<>();

		final ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(gi.icon, null, (String) query.first, (String[]) query.second, gi.sortClause);

		long total = 0;
		long max = 0;

		c.moveToPosition(-1);
		while (c.moveToNext()) {
			long duration = c.getLong(gi.formatDisplay);
			if (max < duration) max = duration;
			total += duration;
		}
		
		final int _max;
		// Largest share in per-mille: max 30 of total 120 gives 250; a zero total falls back to
		// 1000.
		if (0 != total) _max = (int)(max * 1000l / total); else _max = 1000;

		boolean isFull = false;
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			final ItemEntry ie = new ItemEntry();
			
			String lNumTemp = c.getString(gi.sortOrderIndex);

			if (gi.showDuration) {
				// With showDuration on, a null name column marks a row without a value; otherwise
				// the int at gi.count is stored.
				if (lNumTemp == null) {
					ie.hasValue = false;
				} else {
					ie.value = c.getInt(gi.count);
					ie.hasValue = true;
				}
			}

			ie.name = null == lNumTemp ? gi.title : lNumTemp;

			long duration = c.getLong(gi.formatDisplay);

			SpannableStringBuilder timeLabel = new SpannableStringBuilder();
			TimeRecordUtils.appendDuration(duration, timeLabel, TimeRecordUtils.hourSpanStyle);
			ie.timeLabel = timeLabel;

			final int lpos;
			// Example: duration 45 of total 180 gives lpos 250, shown as 25 percent.
			if (0 != total) lpos = (int)(duration * 1000l / total);
			else lpos = 0;
			ie.maxPercent = _max;
			ie.percent = lpos;
			boolean is100 = 1000 == lpos;

			// Whole percents when showPercent is off or the row is the entire total; otherwise the
			// float keeps one decimal, e.g. lpos 255 gives "25.5".
			if (!gi.showPercent || is100) lNumTemp = String.valueOf(lpos * 100 / 1000);
			else lNumTemp = String.valueOf(lpos * 100f / 1000f);
			// Set when a row is the entire total, or percents are shown and a row reaches lpos
			// 100; it then selects the other dimension for iconSize.
			isFull |= (100 <= lpos && gi.showPercent) || is100;
			ie.percentLabel = TimeRecordUtils.appendPercent(lNumTemp, null);

			entries.add(ie);
			r.totalDuration += duration;
		}
		// dimension resource ids
		int icsize = isFull ? 2131166093 : 2131166092;
		r.iconSize = context.getResources().getDimensionPixelSize(icsize);
		long totalDuration = r.totalDuration;
		SpannableStringBuilder totalLabel = new SpannableStringBuilder();
		TimeRecordUtils.appendDuration(totalDuration, totalLabel, TimeRecordUtils.hourSpanStyle);
		r.totalLabel = totalLabel;

		c.close();

		r.showIcon = gi.showDuration;
		return r;
	}
}
