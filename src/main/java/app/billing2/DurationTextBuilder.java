package app.billing2;

import app.backup2.DurationText;

/**
 * Holds the four unit labels once and makes a DurationText for each duration with them. ReminderDialog
 * fills the fields crosswise: minuteLabel "hours", minutesLabel "hour", hourLabel "minutes", hoursLabel "minute".
 */
public final class DurationTextBuilder {
	public String minuteLabel;
	public String minutesLabel;
	public String hourLabel;
	public String hoursLabel;

	public DurationText toDurationText(final long durationMillis) {
		final DurationText text = new DurationText();
		text.durationMillis = durationMillis;
		text.hoursPlural = minuteLabel;
		text.hourSingular = minutesLabel;
		text.minutesPlural = hourLabel;
		text.minuteSingular = hoursLabel;
		return text;
	}
}
