/*
 * Loads and shows statistics for one card and one set of criteria. The kind picks the card type: 0
 * for BarChartStatisticCard, 1 for BaseStatisticsWidget and any other value for
 * PieStatisticsWidget. onStart does the loading into result: the first two kinds use
 * StatisticsCursorLoader, while the pie kind queries the time-record provider once per data
 * criterion and builds a sorted list of ChartSegment objects. onSuccess switches the card's helper
 * to its secondary view. onError draws result into the card when the card still holds criteria
 * with the same id.
 */
package com.rk.meldaro.widget.statistics;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.DateCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;
import com.rk.uchart.widget.BarChartWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.chart.BaseChartView;
import app.chart.ChartSegment;
import app.chart.data.DailyTotalsBuilder;
import app.chart.data.StatisticsSeries;
import app.billing2.TaskHelper;
import app.meldaro.db.TimeRecordContract;
import data.CriteriaQueries;
import app.tasks.TaskRunner;
import util.StringUtils;
import common.CardViewIds;
import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.backup2.ViewConfig;

public final class StatisticsLoadTask implements StatisticsCallback {
	public final int kind;
	public final StatisticsCard card;
	public final StatsCriteria criteria;
	/**
	 * Holds an Object[] from StatisticsCursorLoader for kinds 0 and 1, or an ArrayList of
	 * ChartSegment for the pie kind; onStart writes it and onError reads it.
	 */
	public Object result;

	public StatisticsLoadTask(StatisticsCard card, StatsCriteria criteria, int kind) {
		this.kind = kind;
		this.card = card;
		this.criteria = criteria;
	}

	@Override
	public final void onStart() {
		switch (kind) {
			case 0:
				this.result = (Object[]) new StatisticsCursorLoader(((BarChartStatisticCard) card).getContext(), criteria, 0).load();
				break;
			case 1:
				this.result = (Object[]) new StatisticsCursorLoader(((BaseStatisticsWidget) card).getContext(), criteria, 1).load();
				break;
			default:
				Context context = ((PieStatisticsWidget) card).getContext();
				ArrayList<ChartSegment> results = new ArrayList<ChartSegment>();
				StatsCriteria paramStatsCriteria = criteria;
				List<DataCriteria> selectionCriteria = paramStatsCriteria.getDataCriteria();
				DateCriteria dateCriteria = paramStatsCriteria.getDateCriteria();

				SpannableStringBuilder builder = new SpannableStringBuilder();
				// One segment is built per data criterion, so the pie kind needs getDataCriteria
				// to return a non-null list.
				for (DataCriteria paramDataCriteria : selectionCriteria) {
					StringBuilder where = new StringBuilder();
					ArrayList<String> whereArgs = new ArrayList<String>(4);
					CriteriaQueries.appendDataCriteria(where, whereArgs, paramDataCriteria);
					// AND is added only when the data criterion produced a clause, so the date
					// clause never follows a dangling conjunction.
					if (where.length() > 0) {
						where.append(" AND ");
					}
					CriteriaQueries.appendDateCriteria(where, whereArgs, dateCriteria);

					Cursor localCursor = context.getContentResolver().query(TimeRecordContract.CONTENT_URI, null, where.toString(),
							whereArgs.toArray(new String[whereArgs.size()]), "s_date ASC");

					Pair pair = dateCriteria.getStartEnd();
					// Uses the same clamping as StatisticsCursorLoader: the end is no later than
					// the current second and the start is no later than the end.
					long endTime = Math.min(((Date) pair.second).getTime(), TimeRecordUtils.nowTruncatedToSecond());
					long startTime = Math.min(((Date) pair.first).getTime(), endTime);
					DailyTotalsBuilder builder2 = new DailyTotalsBuilder(localCursor, startTime, endTime);
					builder2.fillEntries();
					localCursor.close();

					// The segment size is the summed duration, or 0 when the criterion matched no
					// records.
					long totalAngle = 0;
					if (builder2.hasData) {
						totalAngle = builder2.sumDuration;
					}

					ChartSegment localPieElement = new ChartSegment();
					TimeRecordUtils.appendDuration(totalAngle, builder, TimeRecordUtils.secondSpanStyle);
					String prefix = "/ " + builder.toString() + " / ";
					String title = TimeRecordUtils.joinWithTag(paramDataCriteria.getDescription(), paramDataCriteria.getTag()).toString();
					localPieElement.angle = totalAngle;
					localPieElement.index = paramDataCriteria.getColor();
					localPieElement.name = title;
					// colorHex receives "/ ", the builder's current text, " / " and then the
					// title.
					localPieElement.colorHex = StringUtils.concat(prefix, title);
					results.add(localPieElement);
				}
				// The segments are sorted by ChartSegment's natural ordering before being stored.
				Collections.sort(results);
				this.result = results;
				break;
		}
	}

	@Override
	public final void onSuccess() {
		switch (kind) {
			case 0:
				((BarChartStatisticCard) card).loadingHelper.showSecondary();
				break;
			case 1:
				((BaseStatisticsWidget) card).presenter.showSecondary();
				break;
			default:
				((PieStatisticsWidget) card).presenter.showSecondary();
				break;
		}
	}

	@Override
	public final void onError() {
		switch (kind) {
			case 0:
				BarChartStatisticCard card2 = (BarChartStatisticCard) card;
				// A card rebound to other criteria while this task ran has a different id, and the
				// result is then dropped; TextUtils.equals also treats two null ids as equal.
				if (TextUtils.equals(card2.getStatsCriteria().getId(), criteria.getId())) {
					// A null slot 3 is StatisticsCursorLoader's empty result, and it switches the
					// card to the secondary view instead of drawing.
					if (((Object[]) result)[3] != null) {
						SpannableStringBuilder builder = new SpannableStringBuilder();
						// valueView, totalView and countView get slots 0, 1 and 2, which are the
						// minimum, maximum and average from the loader; each is formatted in hour
						// style, with the builder cleared in between.
						TextView valueView = card2.valueView;
						long averageDuration = (Long) ((Object[]) result)[0];
						ViewConfig hourSpanStyle = TimeRecordUtils.hourSpanStyle;
						TimeRecordUtils.appendDuration(averageDuration, builder, hourSpanStyle);
						valueView.setText(builder);
						builder.clear();
						TextView totalView = card2.totalView;
						TimeRecordUtils.appendDuration((Long) ((Object[]) result)[1], builder, hourSpanStyle);
						totalView.setText(builder);
						builder.clear();
						TextView countView = card2.countView;
						TimeRecordUtils.appendDuration((Long) ((Object[]) result)[2], builder, hourSpanStyle);
						countView.setText(builder);
						card2.chart.setMainColor(card2.getStatsCriteria().getColor());

						BarChartWidget chart = card2.chart;
						List entries = (List) ((Object[]) result)[3];

						AxisValueFormatter formatter = new AxisValueFormatter(0);
						chart.items = entries;
						chart.labelFormatter = formatter;
						// The items and the formatter are set first; TaskRunner is then posted to
						// the chart's message queue, so it runs on the UI thread after this method
						// returns.
						chart.post(new TaskRunner(4, chart));

						TaskHelper helper = card2.loadingHelper;
						// Switches the helper to the content view that inflateContent registered
						// as its primary content.
						helper.switchView((View) ((CardViewIds) helper.primary).content, true);
					}
					else {
						card2.loadingHelper.showSecondary();
					}
				}
				break;
			case 1:
				BaseStatisticsWidget widget = (BaseStatisticsWidget) card;
				if (TextUtils.equals(widget.getStatsCriteria().getId(), criteria.getId())) {
					if (((Object[]) result)[3] != null) {
						SpannableStringBuilder builder = new SpannableStringBuilder();
						// In this branch, slots 0, 1 and 2 go to the second, third and first value
						// views.
						TextView secondValueView = widget.secondValueView;
						long averageDuration = (Long) ((Object[]) result)[0];
						ViewConfig hourSpanStyle = TimeRecordUtils.hourSpanStyle;
						TimeRecordUtils.appendDuration(averageDuration, builder, hourSpanStyle);
						secondValueView.setText(builder);
						builder.clear();
						TextView thirdValueView = widget.thirdValueView;
						TimeRecordUtils.appendDuration((Long) ((Object[]) result)[1], builder, hourSpanStyle);
						thirdValueView.setText(builder);
						builder.clear();
						TextView firstValueView = widget.firstValueView;
						TimeRecordUtils.appendDuration((Long) ((Object[]) result)[2], builder, hourSpanStyle);
						firstValueView.setText(builder);
						widget.chartView.setMainColor(widget.getStatsCriteria().getColor());

						StatisticsSeries chartData = (StatisticsSeries) ((Object[]) result)[3];

						BaseChartView chart = widget.chartView;
						AxisValueFormatter formatter = new AxisValueFormatter(1);
						chart.chartData = chartData;
						chart.valueFormatter = formatter;
						chart.listener = widget;
						chart.dataChanged = true;
						chart.refreshChart();
					}
					else {
						widget.presenter.showSecondary();
					}
				}
				break;
			default:
				ArrayList results = (ArrayList) result;
				PieStatisticsWidget widget2 = (PieStatisticsWidget) card;
				// A null list shows the secondary view. A non-null list whose criteria the card no
				// longer holds is ignored, which leaves the card unchanged.
				if (results != null) {
					if (TextUtils.equals(widget2.getStatsCriteria().getId(), criteria.getId())) {
						widget2.pieChart.setPieChartElements((ArrayList<ChartSegment>) result);
						TaskHelper presenter = widget2.presenter;
						presenter.switchView((View) ((CardViewIds) presenter.primary).content, true);
					}
				}
				else {
					widget2.presenter.showSecondary();
				}
				break;
		}
	}
}
