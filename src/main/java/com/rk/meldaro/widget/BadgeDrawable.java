/*
 * Draws a short white, bold text label centred inside its bounds. The constructor reads the text
 * size from a dimension resource into a static field and configures one Paint, which draw and
 * setAlpha reuse. Callers set text and number, and draw reads both on each frame.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.rk.meldaro.R;

public final class BadgeDrawable extends Drawable {

    /**
     * This is static, so each new instance overwrites it for every instance, while each Paint
     * keeps the size it was given when its instance was built.
     */
    public static float textSize = 12.0f;

    /**
     * Only text is drawn, while number only picks the centring divisor, so callers keep the two in
     * step; they start as "1" and 1.
     */
    public String text;
    public int number;
    public final Paint paint;
    public final Rect textBounds;

    public BadgeDrawable(final Context context) {
        this.text = "1";
        this.number = 1;
        this.textBounds = new Rect();
        BadgeDrawable.textSize = context.getResources().getDimension(R.dimen.badge_textsize);
        (this.paint = new Paint()).setAlpha(255);
        this.paint.setColor(-1);
        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        this.paint.setTextSize(BadgeDrawable.textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void draw(final Canvas canvas) {
        final Paint paint = this.paint;
        final Rect textBounds = this.textBounds;
        // Measuring all ten digits, not the current text, gives the same height for every label,
        // so the baseline does not jump between numbers.
        paint.getTextBounds("0123456789", 0, 10, textBounds);
        final int measuredTextHeight = textBounds.bottom - textBounds.top;
        final Rect bounds = this.getBounds();
        // Horizontal centering divisor, tuned per number for visual balance
        float divisor;
        // For example, with bounds.right 40, number 15 takes 2.04 and gives x about 19.6, while 21
        // takes 1.95 and gives x about 20.5.
        if (number >= 10) {
            if (number == 11) {
                divisor = 2.03f;
            } else if (number < 20) {
                divisor = 2.04f;
            } else if (number == 21 || number == 31) {
                divisor = 1.95f;
            } else {
                divisor = 2.01f;
            }
        } else {
            divisor = 2.01f;
        }
        canvas.drawText(this.text, (float) bounds.right / divisor,
                ((float) bounds.bottom + measuredTextHeight) / 1.95f, this.paint);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(final int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
    }
}
