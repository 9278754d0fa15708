/*
 * Converts colors between packed sRGB ints and the CAM16 appearance model, keeping hue, chroma and
 * lightness J together with the CAM16-UCS coordinates J*, a* and b*. fromInt takes linear RGB
 * through XYZ into adapted cone responses, compresses them, and derives opponent axes, hue, J and
 * chroma. fromJch builds the same fields directly from J, C and h. toArgb runs the chain backwards
 * to XYZ and hands the result to XyzConverter. Both factories always use
 * ViewingConditions.DEFAULT, while toArgb takes the conditions as an argument, so a round trip
 * matches only under DEFAULT.
 */
package app.color;

import android.graphics.Color;

import app.colorspace.XyzConverter;

public final class CamColor {
    /**
     * Hue in CAM16
     */
    public final float hue;
    /**
     * Chroma in CAM16
     */
    public final float chroma;
    /**
     * Lightness in CAM16
     */
    public final float lightness;
    /**
     * J* in CAM16-UCS
     */
    public final float jstar;
    /**
     * a* and b* are the UCS colourfulness M* projected on the hue angle, M* cos h and M* sin h.
     */
    public final float astar, bstar;

    /**
     * All of the CAM16 dimensions can be calculated from 3 of the dimensions, in
     * the following combinations:
     * -   {j or q} and {c, m, or s} and hue
     * -   jstar, astar, bstar
     * Prefer using a static method that constructs from 3 of those dimensions.
     */
    public CamColor(float hue, float chroma, float lightness, float jstar,
                    float a, float b) {
        // The values are stored as given and are not checked against each other.
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jstar = jstar;
        astar = a;
        bstar = b;
    }

    public static CamColor fromInt(int argb) {
        final ViewingConditions viewingConditions = ViewingConditions.DEFAULT;

        // Alpha is ignored; only the red, green and blue bytes enter the conversion.
        final float r = ColorMath.linearized(Color.red(argb));
        final float g = ColorMath.linearized(Color.green(argb));
        final float b = ColorMath.linearized(Color.blue(argb));

        // xyz from sRGB matrix
        final float[][] rgbToXyz = ColorMath.SRGB_TO_XYZ;

        // Each matrix row dotted with (r, g, b) gives one component: row 0 gives X, row 1 gives Y
        // and row 2 gives Z.
        final float[] rgbXyz = rgbToXyz[0];
        final float x = rgbXyz[0] * r + rgbXyz[1] * g + rgbXyz[2] * b;

        final float[] rgbXyz2 = rgbToXyz[1];
        final float y = rgbXyz2[0] * r + rgbXyz2[1] * g + rgbXyz2[2] * b;

        final float[] rgbXyz3 = rgbToXyz[2];
        final float z = rgbXyz3[0] * r + rgbXyz3[1] * g + rgbXyz3[2] * b;

        final float[][] xyzToCone = ColorMath.XYZ_TO_CAM16RGB;

        final float[] coneXyz = xyzToCone[0];
        final float rC = coneXyz[0] * x + coneXyz[1] * y + coneXyz[2] * z;

        final float[] coneXyz2 = xyzToCone[1];
        final float gC = coneXyz2[0] * x + coneXyz2[1] * y + coneXyz2[2] * z;

        final float[] coneXyz3 = xyzToCone[2];
        final float bC = coneXyz3[0] * x + coneXyz3[1] * y + coneXyz3[2] * z;

        // Each cone response is scaled by its own factor from the viewing conditions, the CAM16
        // chromatic adaptation step.
        final float rD = viewingConditions.rgbD[0] * rC;
        final float gD = viewingConditions.rgbD[1] * gC;
        final float bD = viewingConditions.rgbD[2] * bC;

        // The power is taken of the absolute value so a negative response never reaches Math.pow,
        // which would return NaN; the sign is restored by signum on the next lines.
        final float rAF = (float) Math.pow(
                viewingConditions.fl * Math.abs(rD) / 100.0, 0.42);
        final float gAF = (float) Math.pow(
                viewingConditions.fl * Math.abs(gD) / 100.0, 0.42);
        final float bAF = (float) Math.pow(
                viewingConditions.fl * Math.abs(bD) / 100.0, 0.42);
        // This compression approaches ±400 as the input grows; for example rAF 27.13 gives 400 ×
        // 27.13 / 54.26 = 200.
        final float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        final float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        final float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);
        // redness-greenness
        final float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        // yellowness-blueness
        final float bb = (float) (rA + gA - 2.0 * bA) / 9.0f;
        // auxiliary components
        final float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        // p2 feeds the achromatic response below, and u is used only in the denominator of t.
        final float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
        // hue
        float atan2 = (float) Math.atan2(bb, a);
        float atanDegrees = atan2 * 180.0f / 3.14159265f;
        final float hue;
        // atan2 returns −180° to 180°, so a negative angle is moved into 0–360; for example −30
        // becomes 330.
        if (atanDegrees < 0) {
            hue = atanDegrees + 360.0f;
        } else if (atanDegrees >= 360) {
            hue = atanDegrees - 360.0f;
        } else {
            hue = atanDegrees;
        }
        // The radian hue is used only for the a* and b* projections at the end.
        final float hueRadians = hue * 3.14159265f / 180.0f;
        // achromatic response to color
        final float ac = p2 * viewingConditions.nbb;

        // CAM16 lightness
        float j = (float) Math.pow(ac / viewingConditions.aw,
                viewingConditions.lightnessExponent * viewingConditions.surroundFactor) * 100.0f;
        // result unused
        Math.sqrt(j / 100.0f);
        float hueP = (hue < 20.14) ? hue + 360 : hue;

        // The eccentricity factor ranges from 0.25 × (−1 + 3.8) = 0.7 to 0.25 × (1 + 3.8) = 1.2
        // around the hue circle.
        final float eHue = 0.25f * (float) (Math.cos(hueP * 3.141592653589793 / 180.0 + 2.0) + 3.8);
        final float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.nc * viewingConditions.ncb;
        // t grows with the length of the opponent vector (a, bb) and shrinks as u grows.
        final float t = p1 * (float) Math.sqrt(a * a + bb * bb) / (u + 0.305f);

        // alpha = (1.64 − 0.29^n)^0.73 × t^0.9, where n is the background ratio; toArgb inverts
        // this exact formula.
        final float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio), 0.73)
                * (float) Math.pow(t, 0.9);

        // Chroma scales with √(J/100), so J 25 gives C = alpha × 0.5 and J 0 gives C 0.
        float c = alpha * (float) (Math.sqrt(j / 100.0));
        final float m = c * viewingConditions.flRoot;
        // result unused
        Math.sqrt(alpha * viewingConditions.surroundFactor / (viewingConditions.aw + 4.0f));

        // M* = ln(1 + 0.0228 M) / 0.0228, since 43.85965 is 1/0.0228; fromJch uses the same
        // formula.
        final float mstar = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;
        final float starA = mstar * (float) (Math.cos(hueRadians));
        final float starB = mstar * (float) (Math.sin(hueRadians));

        // J* = 1.7 J / (1 + 0.007 J), so J 100 stays 100 (170 / 1.7) and J 50 maps to about 63.
        return new CamColor(hue, c, j, 1.7f * j / (0.007f * j + 1.0f), starA, starB);
    }

    /**
     * Converts this color back to ARGB under the given viewing conditions.
     */
    public int toArgb(ViewingConditions viewingConditions) {
        // This recovers alpha = C / √(J/100) rather than chroma, despite the name; for example C
        // 20 with J 25 gives 40. A zero C or J yields 0, which avoids dividing by √0.
        final float chroma =
                (this.chroma != 0.0 && lightness != 0.0) ? this.chroma / (float) Math.sqrt(lightness / 100.0)
                        : 0.0f;

        final float h = hue;
        final float hueRadians = h * 3.1415927f / 180.0f;
        final float eHue = (float) (0.25 * (Math.cos(2.0 + hueRadians) + 3.8));
        // This inverts the lightness power in fromInt: ac = aw × (J/100)^(1 / (surroundFactor ×
        // lightnessExponent)).
        final float ac = viewingConditions.aw
                * (float) Math.pow(
                lightness / 100.0, 1.0 / viewingConditions.surroundFactor / viewingConditions.lightnessExponent);
        final float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.nc * viewingConditions.ncb;
        // This undoes alpha's formula; 1.1111… is 1/0.9, reversing the t^0.9 term.
        final float t = (float) Math
                .pow(chroma / Math
                        .pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio),
                                0.73), 1.1111111111111112);
        // This inverts ac = p2 × nbb from fromInt.
        final float p2 = ac / viewingConditions.nbb;
        final float hSin = (float) Math.sin(hueRadians);
        final float hCos = (float) Math.cos(hueRadians);
        // gamma is the length of the opponent vector that matches p2, t and the hue; a and bb are
        // its cosine and sine parts.
        final float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos
                + 108.0f * t * hSin);
        final float a = gamma * hCos;
        final float bb = gamma * hSin;
        // This linear system turns p2, a and bb back into the three compressed responses.
        final float rA = (460.0f * p2 + 451.0f * a + 288.0f * bb) / 1403.0f;
        final float gA = (460.0f * p2 - 891.0f * a - 261.0f * bb) / 1403.0f;
        final float bA = (460.0f * p2 - 220.0f * a - 6300.0f * bb) / 1403.0f;

        // This inverts A = 400x / (x + 27.13) as x = 27.13|A| / (400 − |A|); |A| of 200 gives
        // 27.13, and any |A| above 400 makes the value negative, which max clamps to 0.
        final float rCScaled = (float) Math
                .max(0.0, 27.13 * Math.abs(rA) / (400.0 - Math.abs(rA)));
        // This undoes the 0.42 power and the fl/100 scaling, then restores the sign.
        final float rC = Math.signum(rA)
                * (100.0f / viewingConditions.fl) * (float) Math.pow(rCScaled, 1.0 / 0.42);
        final float gCScaled = (float) Math
                .max(0.0, 27.13 * Math.abs(gA) / (400.0 - Math.abs(gA)));
        final float gC = Math.signum(gA)
                * (100.0f / viewingConditions.fl) * (float) Math.pow(gCScaled, 1.0 / 0.42);
        final float bCScaled = (float) Math
                .max(0.0, 27.13 * Math.abs(bA) / (400.0 - Math.abs(bA)));
        final float bC = Math.signum(bA)
                * (100.0f / viewingConditions.fl) * (float) Math.pow(bCScaled, 1.0 / 0.42);
        // Dividing by rgbD undoes the chromatic adaptation applied in fromInt.
        final float rF = rC / viewingConditions.rgbD[0];
        final float gF = gC / viewingConditions.rgbD[1];
        final float bF = bC / viewingConditions.rgbD[2];

        // This is the reverse matrix of XYZ_TO_CAM16RGB, taking the unadapted cone responses back
        // to XYZ.
        final float[][] matrix = ColorMath.CAM16RGB_TO_XYZ;
        final float[] matxrix0 = matrix[0];
        final float x = matxrix0[0] * rF + matxrix0[1] * gF + matxrix0[2] * bF;
        final float[] matxrix = matrix[1];
        final float y = matxrix[0] * rF + matxrix[1] * gF + matxrix[2] * bF;
        final float[] matxrix2 = matrix[2];
        final float z = matxrix2[0] * rF + matxrix2[1] * gF + matxrix2[2] * bF;

        return XyzConverter.toArgb(x, y, z);
    }

    // from lightness, chroma and hue
    public static CamColor fromJch(float j, float c, float h) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;

        final double jRatio = j / 100.0;
        // results unused
        Math.sqrt(jRatio);
        final float awPlus4 = viewingConditions.aw + 4.0f;
        // Colourfulness M = flRoot × C, the same relation fromInt uses.
        final float m = viewingConditions.flRoot * c;
        Math.sqrt(c / (float) Math.sqrt(jRatio) * viewingConditions.surroundFactor / awPlus4);

        final float mstar = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
        // h is not wrapped, so a hue of 370 is stored as 370 while its a* and b* equal those of
        // 10.
        final double hueRadians = 3.1415927f * h / 180.0f;
        final float astar = mstar * (float) Math.cos(hueRadians);
        final float bstar = mstar * (float) Math.sin(hueRadians);
        // These are the same J* and UCS formulas as fromInt, so the fields agree with that path
        // for the same J, C and h.
        return new CamColor(h, c, j, 1.7f * j / (0.007f * j + 1.0f), astar, bstar);
    }
}
