/*
 * Reads a text appearance style into fields and applies it to a TextPaint. A typeface comes from
 * one of three places: a font resource that loads synchronously, the fontFamily or typefaceIndex
 * fallback in ensureTypeface, or an asynchronous fetch whose result ResourceFontCallback stores in
 * typeface. fontLoaded gates these paths: once it is set, loadTypeface returns the stored typeface
 * and fetchFontAsync calls back at once. applyToPaint sets the font, then the color and shadow,
 * picking state colors by the paint's drawableState.
 */
package app.fonts2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import app.backup2.AnimationUtils2;
import app.billing2.WidgetUpdater;
import app.bundle.BundleValidator;
import app.color.ColorMath;
import app.color.FontLoader;
import app.styles.TextStyleables;

public final class TextAppearance {
    public boolean fontLoaded = false;

    /**
     * Reads the text appearance attributes from the given style resource.
     *
     * @param context The {@link Context}.
     * @param textAppearanceResId The text appearance style resource ID.
     */
    public TextAppearance(Context context, int textAppearanceResId) {
        // Attributes are read by TextStyleables index; a missing text size or text style gives 0.
        TypedArray a = context.obtainStyledAttributes(textAppearanceResId, TextStyleables.TEXT_APPEARANCE);
        this.textSize = a.getDimension(0, 0);
        this.textColor = BundleValidator.getColorStateList(context, a, 3);
        BundleValidator.getColorStateList(context, a, 4);
        BundleValidator.getColorStateList(context, a, 5);
        this.textStyle = a.getInt(2, 0);
        this.typefaceIndex = a.getInt(1, 1);
        // Index 12 wins when present, else 10; that one index supplies both fontResId and
        // fontFamily.
        int fontFamilyIndex = a.hasValue(12)
                ? 12
                : 10;
        this.fontResId = a.getResourceId(fontFamilyIndex, 0);
        this.fontFamily = a.getString(fontFamilyIndex);
        a.getBoolean(14, false);
        this.shadowColor = BundleValidator.getColorStateList(context, a, 6);
        this.shadowDx = a.getFloat(7, 0);
        this.shadowDy = a.getFloat(8, 0);
        this.shadowRadius = a.getFloat(9, 0);
        a.recycle();
        // Letter spacing is read from a second attribute set; hasLetterSpacing records presence,
        // so an explicit 0 is still applied while an absent value leaves the paint's spacing
        // alone.
        a =
                context.obtainStyledAttributes(
                        textAppearanceResId, TextStyleables.TEXT_APPEARANCE_LETTER_SPACING);
        this.hasLetterSpacing = a.hasValue(0);
        this.letterSpacing =
                a.getFloat(0, 0);
        a.recycle();
    }

    public Typeface typeface;
    public float textSize;

    public ColorStateList textColor;
    public final int textStyle;
    public final int typefaceIndex;
    public final int fontResId;
    public final String fontFamily;
    public final ColorStateList shadowColor;
    public final float shadowDx;

    public final float shadowDy;
    public final float shadowRadius;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    /** Ensures {@link #typeface} is not null. */
    public final void ensureTypeface() {
        // A fontFamily name is tried first, and the index map runs only if that leaves typeface
        // null. The default typefaceIndex 1 gives SANS_SERIF and values outside 1 to 3 give
        // DEFAULT, then textStyle is applied.
        if (typeface == null && fontFamily != null) {
            this.typeface = Typeface.create(fontFamily, textStyle);
        }
        if (typeface == null) {
            switch (typefaceIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Loads the font resource referenced by {@code fontResId}. If it cannot be loaded, the
     * fallback typeface is used. This is always synchronous.
     */
    public final Typeface loadTypeface(Context context) {
        // Once fontLoaded is set, this returns the stored typeface without loading again.
        if (fontLoaded) {
            return typeface;
        }
        // A restricted context skips loading; if loading fails or returns null, ensureTypeface
        // sets the fallback, so this path always ends with a typeface set.
        if (!context.isRestricted()) {
            try {
                typeface = FontLoader.loadFont(context, fontResId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (Exception e) {
                // Method intentionally fails quietly.
            }
        }
        ensureTypeface();
        fontLoaded = true;
        return typeface;
    }

    /**
     * Loads the font resource referenced by {@code fontResId}, falling back to the default
     * typeface where needed. The result may be delivered asynchronously.
     */
    public final void fetchFontAsync(
            final Context context, final WidgetUpdater fontCallback) {
        // A synchronously loadable resource is loaded now, which sets fontLoaded; otherwise the
        // fallback is set so typeface is usable while the fetch runs.
        if (hasFontResource(context)) {
            loadTypeface(context);
        } else {
            ensureTypeface();
        }

        // If there's no font resource ID, fontCallback will be invoked immediately.
        if (fontResId == 0) {
            fontLoaded = true;
        }

        // A synchronous load or a zero fontResId ends here, with the typeface reported as
        // successful.
        if (fontLoaded) {
            fontCallback.onLoaded(typeface, true);
            return;
        }

        try {
            ColorMath retrievalCallback = new ResourceFontCallback(this, fontCallback);
            // A restricted context reports failure code -4 through the retrieval callback instead
            // of fetching.
            if (context.isRestricted()) {
                retrievalCallback.notifyFailure(-4);
            } else {
                FontLoader.fetchFont(
                        context,
                        fontResId,
                        new TypedValue(),
                        android.graphics.Typeface.NORMAL,
                        retrievalCallback,
                        false,
                        false);
            }
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            fontCallback.onFailed(1);
        } catch (Exception e) {
            fontLoaded = true;
            fontCallback.onFailed(
                    -3);
        }
    }

    /** Returns whether the font resource of this {@code TextAppearance} can be loaded synchronously. */
    public final boolean hasFontResource(Context context) {
        // A zero fontResId or a restricted context returns false before fetchFont runs; otherwise
        // a non-null result from fetchFont with a null callback and its last flag true counts as
        // loadable.
        return fontResId != 0 && !context.isRestricted() && FontLoader.fetchFont(context, fontResId, new TypedValue(), android.graphics.Typeface.NORMAL, /* callback= */ null, false, true) != null;
    }

    public final void applyToPaint(Context context, TextPaint textPaint, WidgetUpdater fontCallback) {
        applyFontToPaint(context, textPaint, fontCallback);
        final ColorStateList color = textColor;
        // Picks the color for the paint's drawableState, falling back to the list's default color;
        // with no textColor the paint becomes opaque black.
        textPaint.setColor( color != null ? color.getColorForState(textPaint.drawableState, color.getDefaultColor()) : 0xFF000000);
        // Shadow color stays 0, fully transparent, when no shadowColor is set.
        int shadowColor = 0;
        final ColorStateList shadow = this.shadowColor;
        if ((shadow != null)) {
            shadowColor = shadow.getColorForState(textPaint.drawableState, shadow.getDefaultColor());
        }
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Without a synchronously loadable resource the paint gets the fallback typeface now, and
     * PaintFontCallback applies the fetched one later before it notifies fontCallback.
     */
    public final void applyFontToPaint(Context context, TextPaint textPaint, WidgetUpdater fontCallback) {
        if (hasFontResource(context)) {
            applyTypefaceToPaint(context, textPaint, loadTypeface(context));
        } else {
            ensureTypeface();
            applyTypefaceToPaint(context, textPaint, typeface);
            fetchFontAsync(context, new PaintFontCallback(this, context, textPaint, fontCallback));
        }
    }

    public final void applyTypefaceToPaint(Context context, TextPaint textPaint, Typeface typeface) {
        Resources r = context.getResources();
        Typeface updatedTypeface = AnimationUtils2.adjustTypeface(r.getConfiguration(), typeface);
        if (updatedTypeface != null) {
            typeface = updatedTypeface;
        }
        textPaint.setTypeface(typeface);
        // Style bits that textStyle asks for but the typeface lacks are faked: BOLD_ITALIC (3) on
        // a BOLD (1) typeface gives 3 & ~1 = 2, so no fake bold and a -0.25 skew for italic.
        int fake = textStyle & ~typeface.getStyle();
        textPaint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0);
        textPaint.setTextSize(textSize);
        if (hasLetterSpacing)  {
            textPaint.setLetterSpacing(letterSpacing);
        }
    }

}
