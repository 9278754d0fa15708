package app.entry;

import app.backup2.Pair;
import app.backup2.TimeRecordUtils;

/**
 * Quick glance page of one month.
 */
public class LineChartTotalsFragment extends PieChartFragment {

    @Override
    public final Pair getRange(final int shift) {
        return TimeRecordUtils.getMonthRange(shift);
    }
}
