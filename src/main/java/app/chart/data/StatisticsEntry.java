/*
 * One chart point: timeMillis is both the plotted value and the duration text, and dateMillis
 * gives the date label. Duration text is built by TimeRecordUtils.appendDuration into a
 * SpannableStringBuilder taken from the per-thread builderCache and returned as a plain String.
 */
package app.chart.data;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;

import app.backup2.TimeRecordUtils;
import app.chart.Labelled;
import app.format.ThreadLocalFactory;

public class StatisticsEntry implements Labelled {
    public static final ThreadLocalFactory builderCache = new ThreadLocalFactory(1);
    public long timeMillis;
    public long dateMillis;

    @Override
    public final float getValue() {
        return (float) this.timeMillis;
    }

    @Override
    public final String getDescription() {
        return toLabel(this.timeMillis);
    }

    @Override
    public final String getSubtitle() {
        // A zero duration gives no subtitle, so days without time show only their date.
        long time = this.timeMillis;
        if (0 != time) {
            return toLabel(time);
        }
        return null;
    }

    @Override
    public String getLabel(Context context) {
        return DateUtils.formatDateTime(context, this.dateMillis, 524306);
    }

    private static String toLabel(long duration) {
        SpannableStringBuilder builder = (SpannableStringBuilder) builderCache.get();
        TimeRecordUtils.appendDuration(duration, builder, TimeRecordUtils.secondSpanStyle);
        return builder.toString();
    }
}
