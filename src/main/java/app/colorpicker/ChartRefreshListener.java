/*
 * Keeps one LineChartWidget and, on onReady, queues its redraw with postInvalidate;
 * LineChart30Fragment installs it as chart.listener.
 */
package app.colorpicker;

import app.chart.ChartListener;

import com.rk.uchart.widget.LineChartWidget;

public final class ChartRefreshListener implements ChartListener {
	public final LineChartWidget chart;

	public ChartRefreshListener(LineChartWidget chart) {
		this.chart = chart;
	}

	// INTERFACE

	@Override
	public void onReady() {
		this.chart.postInvalidate();
	}
}
