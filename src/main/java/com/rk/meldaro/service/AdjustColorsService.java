/*
 * Pushes a color change out to saved statistics charts and to tag color rows. An intent carrying
 * record ids and the previous color reaches onHandleIntent, which passes them to
 * updateRecordColors. That method queries those records and, for each one, reads its tag and
 * current color. It then calls updateStatsColors and updateTagColors to replace the old color
 * wherever that tag is involved. Statistics criteria are reloaded from the store for every record,
 * so each pass sees what the previous pass saved.
 */
package com.rk.meldaro.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.rk.meldaro.QuickStartAppWidgetConfigureActivity;
import com.rk.meldaro.data.RecordTable;
import com.rk.meldaro.data.TagColorTable;
import com.rk.meldaro.data.statistics.StatisticsStore;
import com.rk.meldaro.util.TrackingHelper;
import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.Collection;
import java.util.regex.Pattern;

public class AdjustColorsService extends IntentService {
	
	// Arguments
	private static final String ARG_UPDATED_TAG_IDS = "arg-updated-tag-ids";
	private static final String ARG_OLD_COLOR = "arg-old-color";
	
	
	// Constructors
	/**
	 * Constructs a new AdjustColorsService.
	 */
	public AdjustColorsService() {
		super("AdjustColorsService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Both extras must be present, so the 0 default for the color is never actually used.
		if (intent != null && intent.hasExtra(ARG_UPDATED_TAG_IDS) && intent.hasExtra(ARG_OLD_COLOR)) {
			long[] updatedTagIds = intent.getLongArrayExtra(ARG_UPDATED_TAG_IDS);
			int oldColor = intent.getIntExtra(ARG_OLD_COLOR, 0);
			
			Context appContext = getBaseContext();
			updateRecordColors(appContext, getContentResolver(), oldColor, updatedTagIds);
		} else {
			Log.w("AdjustColorsService", "Intent null or incorrect params");
		}
	}
	
	// Public methods
	public static void updateRecordColors(final Context context, final ContentResolver resolver,
			int oldColor, long[] updatedTagIds) {
		// Compile the selected ids
		String[] recordIdArgs = new String[updatedTagIds.length];
		// One placeholder is built per id, so three ids give "(?, ?, ?)", with recordIdArgs
		// holding the ids as strings in the same order; the ids are matched against the records'
		// _id column.
		StringBuilder idBuilder = new StringBuilder();
		idBuilder.append('(');
		int i = 0;
		for (long tagId : updatedTagIds) {
			if (i != 0)
				idBuilder.append(", ");
			
			idBuilder.append('?');
			recordIdArgs[i++] = Long.toString(tagId);
		}
		idBuilder.append(')');
		
		Cursor records = resolver.query(RecordTable.CONTENT_URI, null, "_id in " + idBuilder.toString(),
				recordIdArgs, null);
		if (records != null) {
			StatisticsStore store = new StatisticsStore();
			// Columns are read by position, 1 as the tag and 4 as the color to apply. This depends
			// on the table's full column order because no projection is passed to the query.
			while (records.moveToNext()) {
				// Read relevant values
				String tag = records.getString(1);
				int newColor = records.getInt(4);
				
				// Update statistics settings
				updateStatsColors(resolver, store, oldColor, tag, newColor);
				
				// Update tag colors
				updateTagColors(context, resolver, oldColor, tag, newColor);
			}
			
			records.close();
		}
	}
	
	public static void updateStatsColors(final ContentResolver resolver, final StatisticsStore store,
			int oldColor, String tag, int newColor) {
		Collection<StatsCriteria> collectedStats = store.load(resolver);
		for (StatsCriteria statsCriteria : collectedStats) {
			boolean changed = false;
			
			Collection<DataCriteria> collectedData = statsCriteria.getDataCriteria();
			for (DataCriteria dataCriteria : collectedData) {
				// A criterion changes only when its tag pattern matches and it still holds the old
				// color, so a matching criterion that was already given another color keeps it.
				if (tagMatches(tag, dataCriteria.getTag()) && oldColor == dataCriteria.getColor()) {
					dataCriteria.setColor(newColor);
					changed = true;
				}
			}
			
			// When a data criteria changed, also replace the chart's own color if it used the old color
			if (changed && oldColor == statsCriteria.getColor())
				statsCriteria.setColor(newColor);
			
			if (changed)
				store.save(statsCriteria, resolver);
		}
	}
	
	public static void updateTagColors(final Context context, final ContentResolver resolver,
			int oldColor, String tag, int newColor) {
		ContentValues params = new ContentValues();
		String argTag = tag;
		String argOldColor = Integer.toString(oldColor);
		
		// Update global tag color
		params.put("back", newColor);
		// Only rows for this tag that still hold the old color are changed.
		int result = resolver.update(TagColorTable.CONTENT_URI, params, "tag = ? AND back = ?",
				new String[] { argTag, argOldColor });
		
		// Update timer widget tap color
		argOldColor = Integer.toString(QuickStartAppWidgetConfigureActivity.mapColor(oldColor));
		// The widget color is stored in mapped form, so both the match value and the new value go
		// through mapColor; reusing params simply overwrites the back value set above.
		params.put("back", QuickStartAppWidgetConfigureActivity.mapColor(newColor));
		// Update counts are never negative, so OR-ing them is non-zero exactly when either update
		// changed a row, which is all the widget refresh needs.
		result |= resolver.update(TagColorTable.CONTENT_URI, params, "tag = ? AND back = ?",
				new String[] { argTag, argOldColor });
		
		// Redraw widgets if necessary
		if (result > 0)
			TrackingHelper.refreshWidgets(context);
	}
	
	// Internal methods
	private static boolean tagMatches(String eventTag, String criteria) {
		// Asterisks in the criteria act as wildcards
		String[] parts = criteria.split("\\*", -1);
		StringBuilder regex = new StringBuilder();
		// The -1 limit keeps trailing empty parts, so "work*" splits into "work" and "" and still
		// gets a trailing ".*". A lone "*" becomes ".*" and matches every tag, while empty
		// criteria give an empty regex that matches only an empty tag.
		for (int i = 0; i < parts.length; i++) {
			if (i != 0)
				regex.append(".*");
			if (!parts[i].isEmpty())
				regex.append(Pattern.quote(parts[i]));
		}
		// Only '*' is rewritten, and the whole tag must match. For example "work*" becomes
		// "work.*", which matches "workout" but not "homework". Any other characters in the
		// criteria match literally.
		return eventTag.matches(regex.toString());
	}

}
