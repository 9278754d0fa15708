/*
 * Named, colored chart segment whose natural order sorts by angle, largest first.
 */
package app.chart;

public final class ChartSegment implements Comparable {
    public String name;
    public String colorHex;
    public int index;
    public float angle;

    @Override
    public final int compareTo(Object obj) {
        return Float.compare(((ChartSegment) obj).angle, angle);
    }
}
