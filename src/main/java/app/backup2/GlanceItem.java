/*
 * Plain result of GlanceSettings.buildGlanceItem: the data Uri, the display and sort choices, the
 * title, and the display flags.
 */
package app.backup2;

import android.net.Uri;

public final class GlanceItem {
	public Uri icon;
	public int formatDisplay;
	public int sortOrderIndex;
	public String sortKey;
	public String sortClause;
	public String title;
	public boolean showDuration;
	public boolean showPercent;
	public int count;
}
