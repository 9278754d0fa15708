/*
 * Axis formatter that truncates a float to long milliseconds and renders it with
 * TimeRecordUtils.formatHours(1, ...).
 */
package app.colorpicker;

import app.backup2.TimeRecordUtils;

public final class TimeAxisFormatter extends android.support.v4.media.session.AppPreferences {
	@Override
	public String format(float value) {
		long millis = (long) value;
		return TimeRecordUtils.formatHours(1, millis);
	}
}
