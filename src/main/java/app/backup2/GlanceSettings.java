/*
 * Reads the four quick-glance preferences and turns them into a GlanceItem. loadSettings supplies
 * the stored ints with defaults. buildGlanceItem uses them to pick the tag or description sums
 * Uri, its title and display fields, and a sort clause string.
 */
package app.backup2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import util.StringUtils;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.R;

public final class GlanceSettings {
	public static final Uri QUICK_GLANCE_URI;
	
	static {
		QUICK_GLANCE_URI = Uri.parse("setting://com.rk.meldaro.TimeRecords/quick_glance_config");
	}

	public int formatDisplay;
	public int formatPercents;
	public int sortColumn;
	public int sortOrder;
	
	public static GlanceItem buildGlanceItem(final Context ctx) {
        final GlanceSettings config = loadSettings(ctx);
        
        final GlanceItem item = new GlanceItem();
        final Uri icon;
        String key;
        int formatDisplay, sortOrderIndex;
        
        // Display 1, the default, selects tag duration sums. Any other value selects description
        // sums, where count stays 0.
        if (1 == config.formatDisplay) {
        	icon = TimeRecordContract.TAGS_DURATION_SUMS_URI;
        	formatDisplay = 6;
            sortOrderIndex = 1;
            key = "tag.name";
            
            item.title = ctx.getString(R.string.phrase_tag);
            
            item.showDuration = true;
            item.count = 3;
        } else {
        	icon = TimeRecordContract.DESCRIPTIONS_SUMS_URI;
        	formatDisplay = 1;
            sortOrderIndex = 0;
            key = "time_record.s_descr";
            item.title = ctx.getString(android.R.string.untitled);
            item.showDuration = false;
        }
        
        item.icon = icon;
        item.formatDisplay = formatDisplay;
        item.sortOrderIndex = sortOrderIndex;
        item.sortKey = key;
        
        // Sort column 2 sorts by the grouping key; any other value sorts by "as_duration_sum".
        // With the defaults (column 1, order 2) the clause is "as_duration_sum DESC".
        key = (2 == config.sortColumn)
            ? key
            : "as_duration_sum";
        
        // Sort order 1 gives ascending; any other value gives descending.
        item.sortClause = StringUtils.concat(key, (1 == config.sortOrder)
            ? " ASC"
            : " DESC"
        );
        
        item.showPercent = (2 == config.formatPercents);
        return item;
    }
	
    public static GlanceSettings loadSettings(final Context context) {
    	final SharedPreferences prefs = android.support.v4.media.session.AppPreferences.config(context);
    	final GlanceSettings settings = new GlanceSettings();
    	// Defaults when a key is missing: display 1, percents 1, sort column 1, sort order 2.
    	settings.formatDisplay = prefs.getInt("quick-glance-formatDisplay", 1);
    	settings.formatPercents = prefs.getInt("quick-glance-formatPercents", 1);
    	settings.sortColumn = prefs.getInt("quick-glance-sort", 1);
    	settings.sortOrder = prefs.getInt("quick-glance-sortOrder", 2);
    	return settings;
    }
}
