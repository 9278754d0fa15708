/*
 * Serializable color made of hue, saturation and value doubles plus an int alpha; ColorBarView
 * edits it and saves it in its instance state. fromArgb converts from an ARGB int, and toArgb
 * converts back through BundleValidator.hsvToArgb. Alpha is final, while the three components stay
 * mutable. The copy constructor duplicates all four fields.
 */
package app.colorpicker2;

import android.graphics.Color;

import java.io.Serializable;

import app.util.BundleValidator;

public final class HsvColor implements Serializable {
    public final int alpha;
    public double hue;
    public double saturation;
    public double value;

    public HsvColor(double hue, double saturation, double value, int alpha) {
        this.hue = hue;
        this.saturation = saturation;
        this.value = value;
        this.alpha = alpha;
    }

    // converts an ARGB color to hue, saturation and value, each in 0..1
    public static HsvColor fromArgb(int argb) {
        int iAlpha = Color.alpha(argb);
        int iRed = Color.red(argb);
        int iGreen = Color.green(argb);
        int iBlue = Color.blue(argb);
        double red = iRed / 255.0d;
        double green = iGreen / 255.0d;
        double blue = iBlue / 255.0d;
        double dMin = Math.min(red, Math.min(green, blue));
        boolean redMax = true;
        boolean greenMax = false;
        double max;
        // On ties red wins, and blue beats green, since green needs to be strictly greater than
        // blue.
        if (red >= green && red >= blue) {
            max = red;
        } else if (green > blue) {
            max = green;
            redMax = false;
            greenMax = true;
        } else {
            max = blue;
            redMax = false;
        }
        double delta = max - dMin;
        double hue;
        double saturation;
        // Grays have a delta of 0 and get hue and saturation 0, which also avoids dividing by
        // zero.
        if (delta == 0.0d) {
            hue = 0.0d;
            saturation = 0.0d;
        } else {
            saturation = delta / max;
            double halfDelta = delta / 2.0d;
            // Example: pure red (1,0,0) gives a deltaRed of 0.5 and a deltaGreen and deltaBlue of
            // 1/6 + 0.5, about 0.667, so h = 0; for pure green, h = 0.667 + 1/3 - 0.667 = 1/3.
            double deltaRed = (((max - red) / 6.0d) + halfDelta) / delta;
            double deltaGreen = (((max - green) / 6.0d) + halfDelta) / delta;
            double deltaBlue = (((max - blue) / 6.0d) + halfDelta) / delta;
            double h;
            if (redMax) {
                h = deltaBlue - deltaGreen;
            } else if (greenMax) {
                h = deltaRed + 0.3333333333333333d - deltaBlue;
            } else {
                h = deltaGreen + 0.6666666666666666d - deltaRed;
            }
            // Wraps h back into the range 0 to 1.
            if (h < 0.0d) {
                h += 1.0d;
            }
            hue = h > 1.0d ? h - 1.0d : h;
        }
        // Value is the largest channel, from 0 to 1, while alpha keeps its 0 to 255 range.
        return new HsvColor(hue, saturation, max, iAlpha);
    }

    public final int toArgb() {
        return BundleValidator.hsvToArgb(this.hue, this.saturation, this.value, this.alpha);
    }

    public HsvColor(HsvColor hsvColor) {
        this.hue = hsvColor.hue;
        this.saturation = hsvColor.saturation;
        this.value = hsvColor.value;
        this.alpha = hsvColor.alpha;
    }
}
