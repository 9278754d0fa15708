/*
 * Turns a cursor of time records into chart results for one StatsCriteria. convert clamps the
 * criteria's range to the present, feeds the cursor to DailyTotalsBuilder and returns {minimum,
 * maximum, average, data}. The data slot holds the raw entry list for kind 0 and a
 * StatisticsSeries for other kinds. A null or empty cursor gives {0, 0, 0, null}, which
 * StatisticsLoadTask reads as having no data.
 */
package com.rk.meldaro.widget.statistics;

import android.content.Context;
import android.database.Cursor;

import com.rk.meldaro.util.statistics.DateCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.ArrayList;
import java.util.Date;

import app.chart.data.DailyTotalsBuilder;
import app.chart.data.StatisticsSeries;
import app.backup2.Pair;
import app.backup2.TimeRecordUtils;

public final class StatisticsCursorLoader extends CriteriaRecordsQuery {

	public final int kind;

	public StatisticsCursorLoader(Context context, StatsCriteria criteria, int kind) {
		this.kind = kind;
		// statsCriteria and appContext are fields inherited from CriteriaRecordsQuery.
		statsCriteria = criteria;
		appContext = context;
	}

	@Override
	public final Object convert(Cursor cursor) {
		switch (kind) {
			case 0:
				if (cursor == null || cursor.getCount() == 0) {
					break;
				}
				Pair pair = ((StatsCriteria) statsCriteria).getDateCriteria().getStartEnd();
				// The end is capped at the current second and the start at that end, so the start
				// never comes after the end; a range lying wholly in the future collapses to the
				// single instant now.
				long endTime = Math.min(((Date) pair.second).getTime(), TimeRecordUtils.nowTruncatedToSecond());
				long startTime = Math.min(((Date) pair.first).getTime(), endTime);
				DailyTotalsBuilder builder = new DailyTotalsBuilder(cursor, startTime, endTime);
				builder.fillEntries();
				cursor.close();

				// Minimum and maximum fall back to 0 when the builder found no data.
				return new Object[]{
						builder.hasData ? builder.minDuration : 0L,
						builder.hasData ? builder.maxDuration : 0L,
						builder.averageDuration(),
						builder.entries
				};
			default:
				if (cursor == null || cursor.getCount() == 0) {
					break;
				}
				StatsCriteria criteria = (StatsCriteria) statsCriteria;
				DateCriteria dateCriteria = criteria.getDateCriteria();
				Pair pair2 = dateCriteria.getStartEnd();
				long endTime2 = Math.min(((Date) pair2.second).getTime(), TimeRecordUtils.nowTruncatedToSecond());
				long startTime2 = Math.min(((Date) pair2.first).getTime(), endTime2);
				DailyTotalsBuilder localPieBuilder2 = new DailyTotalsBuilder(cursor, startTime2, endTime2);
				ArrayList entries = localPieBuilder2.entries;
				localPieBuilder2.fillEntries();
				cursor.close();

				// Series flag 1 marks daily totals and flag 0 marks daily values; any other chart
				// type throws, after the cursor has already been closed.
				switch (criteria.getType()) {
					case LINE_CHART_DAILY_TOTALS:
						return new Object[]{
								localPieBuilder2.hasData ? localPieBuilder2.minDuration : 0L,
								localPieBuilder2.hasData ? localPieBuilder2.maxDuration : 0L,
								localPieBuilder2.averageDuration(),
								new StatisticsSeries(1, entries)
						};

					case LINE_CHART_DAILY_VALUES:
						return new Object[]{
								localPieBuilder2.hasData ? localPieBuilder2.minDuration : 0L,
								localPieBuilder2.hasData ? localPieBuilder2.maxDuration : 0L,
								localPieBuilder2.averageDuration(),
								new StatisticsSeries(0, entries)
						};

					default:
						throw new IllegalStateException("Define logic for type (it's not supported yet): " + criteria.getType());
				}
		}
		if (cursor != null) {
			cursor.close();
		}
		return new Object[]{
				0L,
				0L,
				0L,
				null
		};
	}
}
