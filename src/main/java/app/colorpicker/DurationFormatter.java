/*
 * Overrides AppPreferences.format by treating the float as milliseconds, truncating it to long,
 * and rendering it with TimeRecordUtils.formatHours.
 */
package app.colorpicker;

import android.support.v4.media.session.AppPreferences;

import app.backup2.TimeRecordUtils;

public final class DurationFormatter extends AppPreferences {

    @Override
    public final String format(final float value) {
        final long millis = (long)value;
        final String hours = TimeRecordUtils.formatHours(1, millis);
        return hours;
    }
}
