/*
 * Prepares a list of StatisticsEntry points for a chart and records its lowest and highest points.
 * With mode 0 the given list is kept as it is and scanned for extremes; any other mode builds a
 * new list of running totals. The constructor stores mode before it calls computeSeries, because
 * computeSeries switches on it.
 */
package app.chart.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StatisticsSeries {
    public StatisticsEntry maxEntry;
    public StatisticsEntry minEntry;
    public final int mode;
    public final List entries;

    public StatisticsSeries(int seriesType, ArrayList statisticsEntries) {
        this.mode = seriesType;
        this.entries = computeSeries(statisticsEntries);
    }

    // Mode 0 keeps the values as they are; any other mode makes them cumulative
    public final List computeSeries(ArrayList entries) {
        switch (this.mode) {
            case 0:
                Iterator plainIterator = entries.iterator();
                float minim = Float.MAX_VALUE;
                // An empty list leaves both null.
                float maxim = -Float.MAX_VALUE;
                while (plainIterator.hasNext()) {
                    StatisticsEntry entry = (StatisticsEntry) plainIterator.next();
                    float yVal = entry.getValue();
                    // Strict comparisons keep the first entry when several share the top or bottom
                    // value.
                    if (maxim < yVal) {
                        this.maxEntry = entry;
                        maxim = yVal;
                    }
                    if (yVal < minim) {
                        this.minEntry = entry;
                        minim = yVal;
                    }
                }
                return entries;
            default:
                // Each new entry holds the sum of all times so far, on its source entry's date;
                // e.g. times 2, 0, 3 give 2, 2, 5. The input entries are left unchanged.
                ArrayList cumulativeEntries = new ArrayList(entries.size());
                long cumulativeTime = 0;
                Iterator cumulativeIterator = entries.iterator();
                while (true) {
                    if (!cumulativeIterator.hasNext()) {
                        break;
                    }
                    StatisticsEntry sourceEntry = (StatisticsEntry) cumulativeIterator.next();
                    cumulativeTime += sourceEntry.timeMillis;
                    StatisticsEntry cumulativeEntry = new StatisticsEntry();
                    cumulativeEntry.timeMillis = cumulativeTime;
                    cumulativeEntry.dateMillis = sourceEntry.dateMillis;
                    cumulativeEntries.add(cumulativeEntry);
                }
                // The first and last running totals are taken as minimum and maximum. An empty
                // input makes get(0) throw IndexOutOfBoundsException.
                this.minEntry = (StatisticsEntry) cumulativeEntries.get(0);
                this.maxEntry = (StatisticsEntry) cumulativeEntries.get(cumulativeEntries.size() - 1);
                return cumulativeEntries;
        }
    }
}
