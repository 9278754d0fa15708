package app.statistics;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI for statistics criteria rows, with BaseColumns supplying the _id and _count names.
 */
public abstract class StatisticsCriteriaContract implements BaseColumns {
    public static final Uri CRITERIA_URI = Uri.parse("content://com.rk.meldaro.StatisticsData/statistics_data_criteria");
}
