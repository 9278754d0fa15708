/*
 * Per-row values from TrackStatsLoader; percent and maxPercent are per-mille shares, 0 to 1000.
 */
package app.loaders;

import android.text.SpannableStringBuilder;

public final class ItemEntry {

	public boolean hasValue;
	public String name;
	public int value;
	public SpannableStringBuilder timeLabel;
	public SpannableStringBuilder percentLabel;
	public int maxPercent;
	public int percent;

}
