/*
 * Maps each StatisticsType constant's ordinal to a case number from 1 to 4 so a switch can branch
 * on the array value; unmapped constants stay 0.
 */
package app.statistics;

import com.rk.meldaro.data.statistics.StatisticsType;

public abstract class StatisticsTypeMap {

    /**
     * The array is sized from the enum at class load, so any extra constant still fits and reads
     * 0.
     */
    public static final int[] $SwitchMap$com$rk$meldaro$data$statistics$StatisticsType = new int[StatisticsType.values().length];

    static {

        // Each entry is guarded on its own: if a constant is absent, NoSuchFieldError is swallowed
        // and the remaining entries are still filled.
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsType[StatisticsType.BAR_CHART_DAILY_VALUES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsType[StatisticsType.LINE_CHART_DAILY_TOTALS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsType[StatisticsType.LINE_CHART_DAILY_VALUES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsType[StatisticsType.PIE_CHART.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
