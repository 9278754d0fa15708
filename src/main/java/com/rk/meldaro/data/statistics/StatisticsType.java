/*
 * Lists the chart kinds a statistic can be drawn as: a pie chart, a daily-values bar chart, and
 * two daily line charts, one of totals and one of values. Each kind exposes the string resource
 * shown for it through getStringRes.
 */
package com.rk.meldaro.data.statistics;

import com.rk.meldaro.R;

import app.backup2.StringResProvider;

public enum StatisticsType implements StringResProvider {
	PIE_CHART(R.string.txt_stats_type_pie_chart), BAR_CHART_DAILY_VALUES(
			R.string.txt_stats_type_bar_chart_daily_values), LINE_CHART_DAILY_TOTALS(
			R.string.txt_stats_type_line_chart_daily_totals), LINE_CHART_DAILY_VALUES(
			R.string.txt_stats_type_line_chart_daily_values);

	private final int res;

	private StatisticsType(int strRes) {
		res = strRes;
	}

	@Override
	public int getStringRes() {
		return res;
	}
}
