/*
 * Precomputed position of one y-axis label and its grid line, read by BaseChartView.drawAxes;
 * toString lists every field.
 */
package app.chart;

public final class YAxisElement {
    public String label;
    public float labelX;
    public float labelY;

    public float lineStartX;
    public float lineStartY;
    public float lineEndX;
    public float lineEndY;

    @Override
    public final String toString() {
        return "YAxisElement [label=" + label + ", labelX=" + labelX + ", labelY=" + labelY + ", lineStartX=" + lineStartX + ", lineEndX=" + lineEndX + ", lineStartY=" + lineStartY + ", lineEndY=" + lineEndY + "]";
    }
}
