/*
 * Base statistics card that inflates the layout chosen by getLayoutResource, finds the title,
 * three value text views, chart container and chart, and hands a CardViewIds group naming the
 * container, statisticsContent and statisticsEmpty views to a TaskHelper presenter. bindCriteria
 * retitles the card, calls showPrimary and queues a StatisticsLoadTask for this widget on the
 * shared StatisticsLoader. onReady redraws the chart and has the presenter switch to the container
 * view. Both use fields that inflateContent sets, so it must run first.
 */
package com.rk.meldaro.widget.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rk.meldaro.R;
import com.rk.meldaro.util.statistics.StatsCriteria;

import common.CardViewIds;

import app.billing2.TaskHelper;

import app.chart.BaseChartView;
import app.chart.ChartListener;

public abstract class BaseStatisticsWidget extends StatisticsCard
		implements ChartListener {

	public TextView titleView;
	public TextView firstValueView;
	public TextView secondValueView;
	public TextView thirdValueView;
	public View chartContainer;
	public BaseChartView chartView;
	public TaskHelper presenter;

	public BaseStatisticsWidget(Context context) {
		super(context);
	}

	@Override
	public final void onReady() {
		// postInvalidate queues the redraw on the UI thread, so this callback need not run there.
		chartView.postInvalidate();
		TaskHelper presenter = this.presenter;
		presenter.switchView((View) ((CardViewIds) presenter.primary).content, true);
	}

	@Override
	public final void inflateContent(ViewGroup container, LayoutInflater inflater) {

		// With attachToRoot true, inflate returns the container rather than the layout's own root,
		// so the lookups below search the whole container.
		View root = inflater.inflate(getLayoutResource(), container, true);

		titleView = (TextView) root.findViewById(R.id.statisticsCriteria);
		firstValueView = (TextView) root.findViewById(R.id.statisticsChartFirstValue);
		secondValueView = (TextView) root.findViewById(R.id.statisticsChartSecondValue);
		thirdValueView = (TextView) root.findViewById(R.id.statisticsChartThirdValue);

		chartContainer = root.findViewById(R.id.statisticsChartContainer);

		titleView.setText(describeCriteria(getStatsCriteria()));

		chartView = (BaseChartView) root.findViewById(R.id.statisticsChart);

		CardViewIds viewIds = new CardViewIds();
		viewIds.content = chartContainer;
		viewIds.primaryView = root.findViewById(R.id.statisticsContent);
		viewIds.secondaryView = root.findViewById(R.id.statisticsEmpty);
		viewIds.invisible = true;

		(presenter = new TaskHelper(viewIds)).showPrimary();
	}

	@Override
	public final void bindCriteria(StatsCriteria statsCriteria) {
		titleView.setText(describeCriteria(statsCriteria));
		presenter.showPrimary();
		StatisticsLoader.INSTANCE.enqueue(new StatisticsLoadTask(this, statsCriteria, 1));
	}

	public abstract int getLayoutResource();
}
