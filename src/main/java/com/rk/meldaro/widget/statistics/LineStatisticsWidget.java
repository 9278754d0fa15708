/*
 * Concrete BaseStatisticsWidget whose only addition is supplying R.layout.statistics_widget_chart
 * as the layout that inflateContent inflates.
 */
package com.rk.meldaro.widget.statistics;

import android.content.Context;

import com.rk.meldaro.R;

public final class LineStatisticsWidget extends BaseStatisticsWidget {

	public LineStatisticsWidget(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.statistics_widget_chart;
	}
}
