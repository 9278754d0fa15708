/*
 * Table from each StatisticsPeriod constant's ordinal to a fixed case number, 1 for CURRENT_WEEK
 * through 5 for CUSTOM, for switch statements over the enum. Each assignment sits in its own try.
 * A constant missing at run time then throws NoSuchFieldError only for its own slot, which stays
 * 0, and the class still initializes.
 */
package app.chart.data;

import com.rk.meldaro.data.statistics.StatisticsPeriod;

public abstract class PeriodSwitchMap {
    public static final int[] $SwitchMap$com$rk$meldaro$data$statistics$StatisticsPeriod = new int[StatisticsPeriod.values().length];

    static {
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsPeriod[StatisticsPeriod.CURRENT_WEEK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsPeriod[StatisticsPeriod.CURRENT_MONTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsPeriod[StatisticsPeriod.CURRENT_YEAR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsPeriod[StatisticsPeriod.LAST_N_DAYS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$rk$meldaro$data$statistics$StatisticsPeriod[StatisticsPeriod.CUSTOM.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
