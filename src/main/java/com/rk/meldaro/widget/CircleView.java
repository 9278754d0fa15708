/*
 * Draws a filled, anti-aliased circle of the colour in color, centred in the padded area, with a
 * diameter equal to that area's shorter side. setColor stores the colour and invalidates, so
 * onDraw repaints with it. onSaveInstanceState puts the colour into a SavedState after the
 * parent's state, and onRestoreInstanceState applies it back through setColor.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle in one colour, centred in the view. The colour survives recreation.
 */
public class CircleView extends View {

	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public int color;

	public CircleView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
	}

	public int getColor() {
		return color;
	}

	public void setColor(final int color) {
		this.color = color;
		invalidate();
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		paint.setColor(color);
		// Example: a 100x60 view with 10 padding on every side gives an 80x40 area, centre (50,30)
		// and radius 20.
		canvas.drawCircle(getPaddingLeft() + width / 2.0F, getPaddingTop() + height / 2.0F,
				Math.min(width, height) / 2.0F, paint);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final SavedState state = new SavedState(super.onSaveInstanceState());
		state.value = color;
		return state;
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// State saved by another class goes to the parent unchanged and leaves the colour as it
		// is.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		super.onRestoreInstanceState(((SavedState) state).getSuperState());
		setColor(((SavedState) state).value);
	}

	/** The colour; SavedStateCreator reads it back after the parent state. */
	public static class SavedState extends BaseSavedState {
		public int value;

		public SavedState(final Parcel in) {
			super(in);
		}

		public SavedState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			super.writeToParcel(out, flags);
			// Written after the parent's fields, so reading must follow the same order.
			out.writeInt(value);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
