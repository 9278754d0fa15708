/*
 * Adapts font retrieval results for a TextAppearance. On success it stores the typeface restyled
 * with textStyle, marks the font loaded and passes it on with success false. On failure it only
 * marks the font loaded and forwards the reason, so loadTypeface returns the stored typeface from
 * then on.
 */
package app.fonts2;

import android.graphics.Typeface;

import app.billing2.WidgetUpdater;
import app.color.ColorMath;

public final class ResourceFontCallback extends ColorMath {
    public ResourceFontCallback(TextAppearance textAppearance, WidgetUpdater backupTask) {
        appearance = textAppearance;
        callback = backupTask;
    }

    public final TextAppearance appearance;

    public final WidgetUpdater callback;

    @Override
    public final void onFontRetrievalFailed(int reason) {
        appearance.fontLoaded = true;
        callback.onFailed(reason);
    }

    @Override   public final void onFontRetrieved(Typeface typeface) {
        TextAppearance textAppearance = appearance;
        textAppearance.typeface = Typeface.create(typeface, textAppearance.textStyle);
        textAppearance.fontLoaded = true;
        callback.onLoaded(appearance.typeface, false);
    }
}
