package com.android.billingclient.api;

import android.graphics.Color;

/**
 * A chart's main colour and its translucent shades (app code; the package is where the charts
 * name it).
 */
public final class ColorShade {
    public final int mainColor;

    public ColorShade(int mainColor) {
        this.mainColor = mainColor;
    }

    /** The main colour with the given opacity, 0..1. */
    public int withAlpha(float alpha) {
        return Color.argb((int) (255f * alpha), Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
    }
}
