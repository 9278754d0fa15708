package com.rk.meldaro.util;

import android.graphics.Paint;
import android.text.style.BackgroundColorSpan;
import android.text.style.LineHeightSpan;

/**
 * Sets background on full text line grid including spacing between lines.
 *
 * @see BackgroundColorSpan
 * @see LineHeightSpan
 */
public class BackgroundColorFullHeightSpan extends BackgroundColorSpan implements LineHeightSpan {

    /**
     * The background color is fixed at 0, and only subclasses can create this span.
     */
    protected BackgroundColorFullHeightSpan() {
        super(0);
    }

    /**
     * Callback invoked while adjusting text paint height to span height.
     * Sets ascent to the top of the line.
     *
     * @see LineHeightSpan#chooseHeight(CharSequence, int, int, int, int,
     * Paint.FontMetricsInt)
     */
    @Override
    public final void chooseHeight(CharSequence text, int start, int end,
            int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {

        // Moving ascent up to top makes the line's height include the font's top padding, so the
        // background fills the whole line box.
        fm.ascent = fm.top; // Sets ascent to the top of the line
    }
}
