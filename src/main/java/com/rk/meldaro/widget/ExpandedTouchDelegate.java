/*
 * Passes the bounds and view unchanged to TouchDelegate, which forwards touches inside those
 * bounds to that view.
 */
package com.rk.meldaro.widget;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class ExpandedTouchDelegate extends TouchDelegate {

    public ExpandedTouchDelegate(
            final Rect bounds,
            final View delegateView) {
        super(bounds, delegateView);
    }
}
