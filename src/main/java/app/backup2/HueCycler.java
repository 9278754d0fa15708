/*
 * ChartPalette that derives each color from the previous one: it shifts the hue and forces fixed
 * saturation and brightness.
 */
package app.backup2;

import android.graphics.Color;

import app.palette.ChartPalette;

/**
 * Cycles hues, keeping the other two color components constant.
 */
public final class HueCycler extends ChartPalette {
	public float hueStart, hue, hueStep;
	public float saturation, brightness;
	public int color;
	public boolean wrapped;
	
	public HueCycler() {
	}

	@Override
	public int nextColor() {
		final float[] hsb = new float[3];
        Color.RGBToHSV(
                Color.red(this.color), Color.green(this.color), Color.blue(this.color),
                hsb
        );
        
        // Once hueStart would push the hue to 360 or past, the hue comes instead from a separate
        // counter advanced by hueStep. For example, with hueStart 60, a counter of 0 and a step of
        // 15, hue 300 gives 15, while hue 100 gives 160.
        if (this.hueStart + hsb[0] >= 360.0F) {
        	float hue = this.hue;
        	hue += hueStep;
        	// cycle hue
        	if (hue > 360.0F) {
        		hue = hue % 360.0F;
        	}
        	hsb[0] = this.hue = hue;
        	this.wrapped = true;
        }
        
        if (!this.wrapped) {
        	hsb[0] += this.hueStart;
        } else {
        	this.wrapped = false;
        }
        
        hsb[1] = this.saturation;
        hsb[2] = this.brightness;
        
        this.color = Color.HSVToColor(hsb);
        
        return this.color;
	}
}
