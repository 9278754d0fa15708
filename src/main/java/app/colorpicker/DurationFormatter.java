package app.colorpicker;

import android.support.v4.media.session.b_2;

import app.backup2.TimeRecordUtils;

public final class DurationFormatter extends b_2 {

    @Override
    public final String k(final float value) {
        // Truncates the float to whole milliseconds before formatting it as hours.
        final long millis = (long)value;
        final String hours = TimeRecordUtils.formatHours(1, millis);
        return hours;
    }
}
