/*
 * Mutable chart data point exposed through Labelled; getLabel ignores its Context, and getSubtitle
 * always returns null.
 */
package app.chart;

import android.content.Context;

public final class ChartItem implements Labelled {

    public float value;

    public String label;

    public String description;

    public float originValue;
    public float x;

    @Override
    public final float getValue() {
        return value;
    }

    @Override
    public final String getLabel(Context context) {
        return label;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }
}
