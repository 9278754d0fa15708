/*
 * Content URIs for statistics data: a main path and a second path, statistics-manual-notify, under
 * the same authority. BaseColumns adds the _id and _count names.
 */
package app.statistics;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class StatisticsContract implements BaseColumns {
    public static final Uri STATISTICS_URI = Uri.parse("content://com.rk.meldaro.StatisticsData/statistics");
    public static final Uri MANUAL_NOTIFY_URI = Uri.parse("content://com.rk.meldaro.StatisticsData/statistics-manual-notify");
}
