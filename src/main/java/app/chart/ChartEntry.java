/*
 * Plain mutable holder of a text, a count, a unit and a start point.
 */
package app.chart;

public final class ChartEntry {
    public String text;
    public int count;
    public String unit;
    public float startX;
    public float startY;
}
