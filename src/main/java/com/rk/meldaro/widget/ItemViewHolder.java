/*
 * Caches a criteria cell's child views so that rebinding skips findViewById.
 */
package com.rk.meldaro.widget;

import android.view.View;
import android.widget.TextView;

public final class ItemViewHolder {
    public View deleteButton;
    public CircleView colorCircle;
    public TextView label;
}
