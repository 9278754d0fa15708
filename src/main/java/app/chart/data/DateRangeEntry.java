/*
 * Chart entry that spans dateMillis to rangeEnd and labels itself as a formatted date range
 * instead of a single date.
 */
package app.chart.data;

import android.content.Context;
import android.text.format.DateUtils;

public final class DateRangeEntry extends StatisticsEntry {
    public long rangeEnd;

    public DateRangeEntry() {
    }

    @Override
    public final String getLabel(Context context) {
        return DateUtils.formatDateRange(context, this.dateMillis, this.rangeEnd, 524306);
    }
}
