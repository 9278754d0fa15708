/*
 * Lists the time ranges a statistic can cover, from current week, month or year to the last N days
 * or a custom range, each exposing its display string resource through getStringRes.
 */
package com.rk.meldaro.data.statistics;

import com.rk.meldaro.R;

import app.backup2.StringResProvider;

public enum StatisticsPeriod implements StringResProvider {
	CURRENT_WEEK(R.string.txt_current_week), CURRENT_MONTH(R.string.txt_current_month), CURRENT_YEAR(
			R.string.txt_current_year), LAST_N_DAYS(R.string.txt_last_n_days), CUSTOM(
			R.string.txt_custom);

	private final int res;

	private StatisticsPeriod(int strRes) {
		res = strRes;
	}

	@Override
	public int getStringRes() {
		return res;
	}
}
