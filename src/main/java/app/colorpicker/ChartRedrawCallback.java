/*
 * Holds one LineChartWidget and answers onReady by calling postInvalidate, which Android permits
 * from any thread.
 */
package app.colorpicker;

import app.chart.ChartListener;

import com.rk.uchart.widget.LineChartWidget;

/** Schedules redraw when chart is ready. */
public final class ChartRedrawCallback implements ChartListener {
	public final LineChartWidget chart;

	public ChartRedrawCallback(LineChartWidget chart) {
		this.chart = chart;
	}

	// INTERFACE

	@Override
	public void onReady() {
		this.chart.postInvalidate();
	}
}
