/*
 * Forwards font-load results to the holder's target, cast to b_2. Both outcomes run the same step:
 * j is given a typeface and, when it returns true, h(false) is called. On failure the typeface
 * given at construction is used; on load, the loaded one. Once cancelled is set, both methods do
 * nothing.
 */
package app.fonts2;

import android.graphics.Typeface;

import app.billing2.WidgetUpdater;
import app.text.FontHolder;

public final class TypefaceCallback extends WidgetUpdater {
    public TypefaceCallback(FontHolder d, Typeface typeface) {
        this.typeface = typeface;
        appearance = d;
    }

    public final Typeface typeface;

    public final FontHolder appearance;

    @Override
    public final void onFailed(int resultCode) {
        if (!cancelled) {
            com.google.android.material.internal.b_2 wrapper = (com.google.android.material.internal.b_2) appearance.target;
            if (wrapper.j(typeface)) {
                wrapper.h(false);
            }
        }
    }

    @Override
    public final void onLoaded(Typeface typeface, boolean success) {
        if (!cancelled) {
            com.google.android.material.internal.b_2 wrapper = (com.google.android.material.internal.b_2) appearance.target;
            if (wrapper.j(typeface)) {
                wrapper.h(false);
            }
        }
    }

    public boolean cancelled;
}
