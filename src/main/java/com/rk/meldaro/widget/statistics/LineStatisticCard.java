/*
 * A BaseStatisticsWidget whose only change here is using the static_statistics_card layout.
 */
package com.rk.meldaro.widget.statistics;

import android.content.Context;

import com.rk.meldaro.R;

public final class LineStatisticCard extends BaseStatisticsWidget
{
	public LineStatisticCard(Context context)
	{
		super(context);
	}

	@Override
	public int getLayoutResource()
	{
		return R.layout.static_statistics_card;
	}
}
