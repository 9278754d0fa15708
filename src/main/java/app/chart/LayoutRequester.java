/*
 * Runnable that asks the given pie chart widget to lay itself out again; every callingCode leads
 * to the same requestLayout call.
 */
package app.chart;

import com.rk.uchart.widget.PieChartWidget;

public final class LayoutRequester implements Runnable {

    public LayoutRequester(PieChartWidget pieChartWidget, int callingCode) {
        this.callingCode = callingCode;
        chart = pieChartWidget;
    }

    public final int callingCode;
    public final PieChartWidget chart;

    @Override
    public final void run() {
        switch (callingCode) {
            case 0: chart.requestLayout(); return;
            default: chart.requestLayout(); return;
        }
    }
}
