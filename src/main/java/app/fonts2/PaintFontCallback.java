/*
 * Font-load callback that, when a typeface arrives, applies it to the held TextPaint through
 * TextAppearance.applyTypefaceToPaint and then forwards the typeface and success flag to the
 * wrapped callback. Failures are forwarded unchanged and leave the paint as it was.
 * TextAppearance.applyFontToPaint creates one for its asynchronous fetch.
 */
package app.fonts2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.billing2.WidgetUpdater;

public final class PaintFontCallback extends WidgetUpdater {
    public PaintFontCallback(TextAppearance textAppearance, Context context,  TextPaint paint, WidgetUpdater backupTask) {
        appearance = textAppearance;
        this.context = context;
        this.paint = paint;
        callback = backupTask;
    }


    public final TextAppearance appearance;
    public final Context context;

    public final TextPaint paint;
    public final WidgetUpdater callback;

    @Override
    public final void onFailed(int reason) {
        callback.onFailed(reason);
    }

    @Override
    public final void onLoaded(Typeface typeface, boolean success) {
        appearance.applyTypefaceToPaint(context, paint, typeface);
        callback.onLoaded(typeface, success);
    }
}
