/*
 * Formats durationMillis as whole hours and minutes with caller-supplied unit words, dropping
 * leftover seconds and leaving out any part that is zero.
 */
package app.backup2;

public final class DurationText {
	public String hourSingular;
	public String hoursPlural;
	public String minuteSingular;
	public String minutesPlural;
	public long durationMillis;

	@Override
	public String toString() {
		// For example, 5,430,000 ms is 90 minutes, giving "1 " + hourSingular + " 30 " +
		// minutesPlural; anything under one minute yields an empty string.
		final long duration_min = (durationMillis / 60) / 1000;
		final long hours;
		final long minutes;
		final StringBuilder sb = new StringBuilder();
		if (duration_min >= 60) {
			hours = duration_min / 60;
			minutes = duration_min % 60;
		} else {
			hours = 0;
			minutes = duration_min;
		}
		if (0 != hours) {
			sb.append(hours).append(" ").append(1 < hours ? hoursPlural : hourSingular);
		}
		if (0 != minutes) {
			if (0 != hours) {
				sb.append(" ");
			}
			sb.append(minutes).append(" ").append(1 < minutes ? minutesPlural : minuteSingular);
		}
		return sb.toString();
	}
}
