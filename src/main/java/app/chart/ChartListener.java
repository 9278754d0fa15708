/*
 * Callback that ChartTask invokes after a chart computation succeeds.
 */
package app.chart;

public interface ChartListener {

    public void onReady();

}
