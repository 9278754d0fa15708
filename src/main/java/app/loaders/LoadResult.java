/*
 * Output of TrackStatsLoader: row entries, summed duration and label, icon sizing.
 */
package app.loaders;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;

public final class LoadResult {

	public ArrayList<ItemEntry> items;
	public long totalDuration;
	public SpannableStringBuilder totalLabel;
	public int iconSize;
	public boolean showIcon;

}
