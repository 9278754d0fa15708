/*
 * Pie-chart statistics card. inflateContent inflates statistics_widget_pie, sets the
 * PieChartWidget's display mode to 0 and fixes it, and hands a CardViewIds group naming the pie,
 * statisticsContent and statisticsEmpty views to a TaskHelper presenter. bindCriteria then either
 * shows the secondary view, or shows the primary one and queues a StatisticsLoadTask for this card
 * on the shared StatisticsLoader, so inflateContent must run first.
 */
package com.rk.meldaro.widget.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rk.meldaro.R;
import com.rk.meldaro.util.statistics.StatsCriteria;
import com.rk.uchart.widget.PieChartWidget;

import common.CardViewIds;

import app.billing2.TaskHelper;

public final class PieStatisticsWidget extends StatisticsCard {

	public TaskHelper presenter;
	public PieChartWidget pieChart;

	public PieStatisticsWidget(Context context) {
		super(context);
	}

	@Override
	public final void inflateContent(ViewGroup container, LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.statistics_widget_pie, container, true);
		pieChart = (PieChartWidget) root.findViewById(R.id.statisticsPieChart);

		pieChart.setDisplayMode(0);
		pieChart.setDisplayModeFixed(true);

		CardViewIds viewIds = new CardViewIds();
		viewIds.content = pieChart;
		viewIds.primaryView = root.findViewById(R.id.statisticsContent);
		viewIds.secondaryView = root.findViewById(R.id.statisticsEmpty);
		viewIds.invisible = true;

		(presenter = new TaskHelper(viewIds)).showPrimary();
	}

	@Override
	public final void bindCriteria(StatsCriteria statsCriteria) {
		// Null, missing or empty data criteria skip loading and clear the pie; otherwise the pie
		// is sized to one element per data criterion before the load task is queued.
		if ((null == statsCriteria) || (null == statsCriteria.getDataCriteria())
			|| statsCriteria.getDataCriteria().isEmpty()) {
			pieChart.setPieChartElements(null);
			presenter.showSecondary();
		} else {
			pieChart.setPieChartElementsCount(statsCriteria.getDataCriteria().size());
			presenter.showPrimary();
			StatisticsLoader.INSTANCE.enqueue(new StatisticsLoadTask(this, statsCriteria, 2));
		}
	}
}
