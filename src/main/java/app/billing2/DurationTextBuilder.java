package app.billing2;

import app.backup2.DurationText;

/**
 * Holds the four unit labels once and makes a DurationText for each duration with them.
 */
public final class DurationTextBuilder {
	public String minuteLabel;
	public String minutesLabel;
	public String hourLabel;
	public String hoursLabel;

	public DurationText toDurationText(final long durationMillis) {
		final DurationText text = new DurationText();
		text.durationMillis = durationMillis;
		text.minuteSingular = minuteLabel;
		text.minutesPlural = minutesLabel;
		text.hourSingular = hourLabel;
		text.hoursPlural = hoursLabel;
		return text;
	}
}
