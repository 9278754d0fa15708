/*
 * Holds the settings that shape how text is laid out: a TextPaint, a text direction heuristic, a
 * break strategy and a hyphenation frequency. It can be filled from an existing
 * PrecomputedText.Params or from separate values. equals and hashCode compare the paint's
 * attributes rather than the paint object, so two separately made paints with the same settings
 * match. Which attributes take part depends on the running API level.
 */
package app.compat;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import app.locale.CollectorCompat;

import java.util.Objects;

public final class TextLayoutParams {
    public final int breakStrategy;
    public final TextDirectionHeuristic direction;
    public final int hyphenationFrequency;
    public final TextPaint paint;

    /**
     * Copies the four settings out of the platform params; unlike the other constructor, it builds
     * nothing.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.direction = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic direction, int breakStrategy, int hyphenationFrequency) {
        // On API 29 and up, a platform Params is built from the same values and dropped; only the
        // fields below are kept.
        if (Build.VERSION.SDK_INT >= 29) {
            PrecomputedTextCompat.buildParams(PrecomputedTextCompat.newParamsBuilder(paint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(direction));
        }
        this.paint = paint;
        this.direction = direction;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean localesEqual;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams textLayoutParams = (TextLayoutParams) obj;
        // Below API 23, break strategy and hyphenation frequency are not compared. From API 23,
        // any difference in them returns false in the else branch.
        if (Build.VERSION.SDK_INT < 23 || (this.breakStrategy == textLayoutParams.breakStrategy && this.hyphenationFrequency == textLayoutParams.hyphenationFrequency)) {
            TextPaint textPaint = this.paint;
            TextPaint otherPaint = textLayoutParams.paint;
            // From API 24 the paint's whole locale list is compared; before that, only its single
            // text locale.
            if (Build.VERSION.SDK_INT >= 24) {
                localesEqual = CollectorCompat.objectsEqual(otherPaint.getTextLocales(), textPaint.getTextLocales());
            } else {
                localesEqual = textPaint.getTextLocale().equals(otherPaint.getTextLocale());
            }
            // Any differing paint attribute ends the check with false. Typefaces count as equal
            // when both are null or when equals says so.
            if (textPaint.getTextSize() != otherPaint.getTextSize() || textPaint.getTextScaleX() != otherPaint.getTextScaleX() || textPaint.getTextSkewX() != otherPaint.getTextSkewX() || textPaint.getLetterSpacing() != otherPaint.getLetterSpacing() || textPaint.isElegantTextHeight() != otherPaint.isElegantTextHeight() || !TextUtils.equals(textPaint.getFontFeatureSettings(), otherPaint.getFontFeatureSettings()) || textPaint.getFlags() != otherPaint.getFlags() || !localesEqual || (textPaint.getTypeface() == null ? otherPaint.getTypeface() != null : !textPaint.getTypeface().equals(otherPaint.getTypeface()))) {
                return false;
            }
        } else {
            return false;
        }
        // Direction is compared by reference, so the two heuristic objects must be the same
        // instance.
        return this.direction == textLayoutParams.direction;
    }

    @Override
    public final int hashCode() {
        // Hashes the same paint attributes that equals compares, except the font feature settings,
        // using the locale list from API 24 and the single locale below that.
        if (Build.VERSION.SDK_INT >= 24) {
            TextPaint textPaint = this.paint;
            return Objects.hash(Float.valueOf(textPaint.getTextSize()), Float.valueOf(textPaint.getTextScaleX()), Float.valueOf(textPaint.getTextSkewX()), Float.valueOf(textPaint.getLetterSpacing()), Integer.valueOf(textPaint.getFlags()), textPaint.getTextLocales(), textPaint.getTypeface(), Boolean.valueOf(textPaint.isElegantTextHeight()), this.direction, Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency));
        }
        TextPaint legacyPaint = this.paint;
        return Objects.hash(Float.valueOf(legacyPaint.getTextSize()), Float.valueOf(legacyPaint.getTextScaleX()), Float.valueOf(legacyPaint.getTextSkewX()), Float.valueOf(legacyPaint.getLetterSpacing()), Integer.valueOf(legacyPaint.getFlags()), legacyPaint.getTextLocale(), legacyPaint.getTypeface(), Boolean.valueOf(legacyPaint.isElegantTextHeight()), this.direction, Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency));
    }

    @Override
    public final String toString() {
        StringBuilder build = new StringBuilder("{");
        TextPaint textPaint = this.paint;
        build.append("textSize=" + textPaint.getTextSize());
        build.append(", textScaleX=" + textPaint.getTextScaleX());
        build.append(", textSkewX=" + textPaint.getTextSkewX());
        build.append(", letterSpacing=" + textPaint.getLetterSpacing());
        build.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
        if (Build.VERSION.SDK_INT >= 24) {
            build.append(", textLocale=" + textPaint.getTextLocales());
        } else {
            build.append(", textLocale=" + textPaint.getTextLocale());
        }
        build.append(", typeface=" + textPaint.getTypeface());
        // Font variation settings are printed only from API 26 and are never part of equals or
        // hashCode.
        if (Build.VERSION.SDK_INT >= 26) {
            build.append(", variationSettings=" + textPaint.getFontVariationSettings());
        }
        build.append(", textDir=" + this.direction);
        build.append(", breakStrategy=" + this.breakStrategy);
        build.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        build.append("}");
        return build.toString();
    }
}
