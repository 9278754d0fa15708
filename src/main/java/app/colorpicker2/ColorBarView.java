/*
 * Abstract horizontal slider that edits one component of an HsvColor. Subclasses supply
 * getPositionForValue, setBarValue, getShader and getBarId to map between the color and the
 * selector's x position. This class handles sizing, drawing, touch and saved state. A touch moves
 * position, which updateFromPosition turns into a bar value from 0 to 1 and applies through
 * setBarValue. The color is then reported to the ColorPicker along with the bar id.
 */
package app.colorpicker2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;

import app.util.BundleValidator;

public abstract class ColorBarView extends View {
    public int barLength;
    public final RectF barRect = new RectF();
    /**
     * Starts as opaque black, since -16777216 is 0xFF000000.
     */
    public HsvColor color = HsvColor.fromArgb(-16777216);
    public ColorPicker colorPicker;
    public final int defaultLength;
    public final int padding;
    public double pixelsPerValue;
    public double position;
    public final Paint selectorPaint;
    public final int selectorRadius;
    public Shader shader;
    public final Paint shaderPaint;
    public final Paint shadowPaint;
    public final int thickness;
    public boolean touching;
    /**
     * unitsPerPixel and pixelsPerValue are reciprocals derived from barLength and recomputed on
     * resize; for example, a 200 px bar gives 0.005 and 200.
     */
    public double unitsPerPixel;

    public ColorBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArrayObtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, ColorPickerAttrs.barAttrs, 0, 0);
        Resources resources = getContext().getResources();
        // Indexes 0 to 3 of barAttrs are read, and each falls back to a dimension resource when
        // the attribute is absent.
        this.thickness = typedArrayObtainStyledAttributes.getDimensionPixelSize(3, resources.getDimensionPixelSize(2131165277));
        int dimensionPixelSize = typedArrayObtainStyledAttributes.getDimensionPixelSize(0, resources.getDimensionPixelSize(2131165274));
        this.barLength = dimensionPixelSize;
        this.defaultLength = dimensionPixelSize;
        this.selectorRadius = typedArrayObtainStyledAttributes.getDimensionPixelSize(2, resources.getDimensionPixelSize(2131165276));
        this.padding = typedArrayObtainStyledAttributes.getDimensionPixelSize(1, resources.getDimensionPixelSize(2131165275));
        typedArrayObtainStyledAttributes.recycle();
        Paint paint = new Paint(1);
        this.shaderPaint = paint;
        // shader is still null here; onSizeChanged and setColor install the subclass shader.
        paint.setShader(this.shader);
        // The selector starts at the right end of the bar, at padding + barLength.
        this.position = this.barLength + this.padding;
        Paint paint2 = new Paint(1);
        this.shadowPaint = paint2;
        paint2.setColor(-16777216);
        // The shadow is black at alpha 80 of 255 and is drawn under the selector with radius
        // padding.
        paint2.setAlpha(80);
        Paint paint3 = new Paint(1);
        this.selectorPaint = paint3;
        paint3.setColor(-8257792);
        double length = this.barLength;
        this.unitsPerPixel = 1.0d / length;
        this.pixelsPerValue = length / 1.0d;
    }

    public final void updateFromPosition(double pos) {
        // clamp the offset to the bar
        double offset = pos - this.padding;
        if (offset < 0.0d) {
            offset = 0.0d;
        } else if (offset > this.barLength) {
            offset = this.barLength;
        }
        setBarValue(this.unitsPerPixel * offset);
        // The selector is painted in the updated color at full alpha, 255.
        int argb = BundleValidator.hsvToArgb(this.color.hue, this.color.saturation, this.color.value, 255);
        this.selectorPaint.setColor(argb);
    }

    public int getColor() {
        return this.color.toArgb();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        canvas.drawRect(this.barRect, this.shaderPaint);
        // The selector's center sits at y = padding, which is the bar's vertical midline.
        canvas.drawCircle((float) this.position, this.padding, this.padding, this.shadowPaint);
        canvas.drawCircle((float) this.position, this.padding, this.selectorRadius, this.selectorPaint);
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pad = this.padding;
        // The desired width is the default length plus padding on both sides.
        int width = this.defaultLength + (pad * 2);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is AT_MOST; in UNSPECIFIED mode
        // the desired width is kept.
        if (mode == 1073741824) {
            width = size;
        } else if (mode == Integer.MIN_VALUE) {
            width = Math.min(width, size);
        }
        this.barLength = width - (pad * 2);
        // Height is fixed at twice the padding, which fits a shadow circle of radius padding.
        setMeasuredDimension(width, this.padding * 2);
    }

    @Override // android.view.View
    public final void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle built by onSaveInstanceState, holding the parent state under "parent"
        // and the color under "color".
        Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("parent"));
        setColor((HsvColor) bundle.getSerializable("color"));
    }

    @Override // android.view.View
    public final Parcelable onSaveInstanceState() {
        Parcelable parcelableOnSaveInstanceState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("parent", parcelableOnSaveInstanceState);
        bundle.putSerializable("color", this.color);
        return bundle;
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int pad = this.padding;
        this.barLength = w - (pad * 2);
        // The bar rectangle is thickness tall and centered on y = padding.
        this.barRect.set(pad, pad - (this.thickness / 2), this.barLength + pad, pad + (this.thickness / 2));
        Shader shader = getShader();
        this.shader = shader;
        this.shaderPaint.setShader(shader);
        double length = this.barLength;
        this.unitsPerPixel = 1.0d / length;
        this.pixelsPerValue = length / 1.0d;
        // Position is recomputed from the current color so the selector keeps its value across a
        // resize.
        this.position = getPositionForValue();
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Stops parent views from taking over the gesture, so drags stay with the bar.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = motionEvent.getX();
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE; an up ends the drag, and
        // any other action is consumed with no change.
        if (action != 0) {
            if (action == 1) {
                this.touching = false;
                return true;
            }
            if (action != 2) {
                return true;
            }
        } else {
            this.touching = true;
        }
        // Example with padding 20 and barLength 200: x = 5 puts the selector at 20, x = 250 puts
        // it at 220, and x = 120 stays at 120.
        if (this.touching) {
            // keep the selector within the bar
            if (x >= this.padding && x <= this.barLength + this.padding) {
                this.position = x;
            } else if (!(x < this.padding)) {
                if (x > this.padding + this.barLength) {
                    this.position = this.padding + this.barLength;
                }
            } else {
                this.position = this.padding;
            }
            updateFromPosition(this.position);
            HsvColor hsvColor = this.color;
            if (this.colorPicker != null) {
                // The picker is told which bar changed and what the current color is.
                this.colorPicker.a(getBarId(), hsvColor);
            }
            postInvalidate();
        }
        return true;
    }

    public abstract int getBarId();

    public abstract double getBarValue();

    public abstract double getPositionForValue();

    public abstract Shader getShader();

    public void setColor(HsvColor hsvColor) {
        // The color is copied, so later setBarValue edits never alter the caller's object.
        this.color = new HsvColor(hsvColor);
        // Position comes from the new color first, and updateFromPosition then feeds it back
        // through setBarValue and recolors the selector.
        this.position = getPositionForValue();
        updateFromPosition(this.position);
        this.shader = getShader();
        this.shaderPaint.setShader(this.shader);
        invalidate();
    }

    public void setColorPicker(ColorPicker colorPicker) {
        this.colorPicker = colorPicker;
    }

    public abstract void setBarValue(double value);
}
