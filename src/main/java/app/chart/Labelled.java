package app.chart;

import android.content.Context;

public interface Labelled {

    /** Returns the value of the item. */
    public float getValue();

    /** Returns the label of the item. */
    public String getLabel(Context context);

    /**
     * May return null; ChartItem always does.
     */
    public String getSubtitle();

    /** Returns the description of the item. */
    public String getDescription();


}
