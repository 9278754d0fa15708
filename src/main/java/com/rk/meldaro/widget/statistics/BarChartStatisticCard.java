/*
 * Statistics card that shows a bar chart plus three duration values for its criteria. The base
 * constructor calls inflateContent, which inflates the bar layout into the content area, sets the
 * subtitle and puts a TaskHelper over a progress view and an error view, starting on the progress
 * view. bindCriteria refreshes the subtitle, shows progress again and queues a kind-0
 * StatisticsLoadTask on StatisticsLoader, which later fills the fields set here.
 */
package com.rk.meldaro.widget.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rk.meldaro.R;
import com.rk.meldaro.util.statistics.StatsCriteria;
import com.rk.uchart.widget.BarChartWidget;

import app.billing2.TaskHelper;
import common.CardViewIds;

public final class BarChartStatisticCard extends StatisticsCard {

	/**
	 * These fields are assigned from inflateContent, which runs inside the base constructor; an
	 * initializer on any of them would run afterwards and wipe the value.
	 */
	public BarChartWidget chart;
	public TextView countView;
	public View container;
	public TaskHelper loadingHelper;
	public TextView titleView2;
	public TextView totalView;
	public TextView valueView;

	public BarChartStatisticCard(Context context) {
		super(context);
	}

	@Override
	public final void inflateContent(ViewGroup parent, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.bar_chart_statistics_card, parent, true);
		titleView2 = (TextView) view.findViewById(R.id.name2);
		countView = (TextView) view.findViewById(R.id.titleLabel);
		valueView = (TextView) view.findViewById(R.id.titleValue);
		totalView = (TextView) view.findViewById(R.id.bar);
		container = view.findViewById(R.id.container);
		titleView2.setText(describeCriteria(getStatsCriteria()));
		chart = (BarChartWidget) view.findViewById(R.id.b);
		final CardViewIds localCardItemIds = new CardViewIds();
		localCardItemIds.content = container;
		localCardItemIds.primaryView = view.findViewById(R.id.progressBar);
		localCardItemIds.secondaryView = view.findViewById(R.id.graph_error);
		localCardItemIds.invisible = true;
		loadingHelper = new TaskHelper(localCardItemIds);
		loadingHelper.showPrimary();
	}

	@Override
	public final void bindCriteria(StatsCriteria paramStatsCriteria) {
		titleView2.setText(describeCriteria(paramStatsCriteria));
		loadingHelper.showPrimary();
		StatisticsLoader.INSTANCE.enqueue(new StatisticsLoadTask(this, paramStatsCriteria, 0));
	}
}
