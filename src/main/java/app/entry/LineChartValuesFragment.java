package app.entry;

import app.backup2.Pair;
import app.backup2.TimeRecordUtils;

/**
 * Quick glance page of one week.
 */
public class LineChartValuesFragment extends PieChartFragment {

    @Override
    public final Pair getRange(final int shift) {
        return TimeRecordUtils.getWeekRange(shift);
    }
}
