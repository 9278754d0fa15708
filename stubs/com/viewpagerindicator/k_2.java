package com.viewpagerindicator;

import android.content.Context;
import android.widget.TextView;

/**
 * Stands in for ViewPagerIndicator's TabPageIndicator.TabView: one tab title and the index (p) of
 * the page it selects.
 */
public class k_2 extends TextView {

    /**
     * Index of the tab's page.
     */
    public int p;

    public k_2(final Context context) {
        super(context);
    }
}
