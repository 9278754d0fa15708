/*
 * Text view that draws a drawable along its bottom edge, below the text. The constructor reads the
 * drawable and a gap from styled attributes, then enlarges the bottom padding to make room.
 * onLayout stretches the drawable to the view's width, and onDraw paints it after the text. With
 * no attributes, underline stays null and the view acts as a plain TextView.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.stats.ui.AttrIds;

public class UnderlinedTextView extends TextView
{

	public Drawable underline;
	public int padding;
	/**
	 * Intrinsic height of the underline, kept as a float for the canvas translation.
	 */
	public float height;

	public UnderlinedTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		if(null != attrs)
		{
			final TypedArray underlinedAttrs = context.obtainStyledAttributes(
					attrs, AttrIds.legendAttrs);

			this.underline = underlinedAttrs.getDrawable(0);
			underline
					.setBounds(0, 0, underline.getIntrinsicWidth(), underline
							.getIntrinsicHeight());
			// Attribute index 1 is the extra gap between text and underline, 0 if unset.
			padding = underlinedAttrs.getDimensionPixelSize(1, 0);
			height = underline.getIntrinsicHeight();

			final int paddingLeft = getPaddingLeft();
			final int paddingTop = getPaddingTop();
			final int paddingRight = getPaddingRight();
			final int paddingBottom = getPaddingBottom();

			// reserve room below the text for the underline drawable
			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom
					+ underline.getIntrinsicHeight() + padding);

			underlinedAttrs.recycle();
		}
	}

	
	@Override
	public final void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		if(null != underline)
		{
			// Moves the origin so the drawable's bottom meets the view's bottom: a 48 px view with
			// a 4 px underline draws from y 44. Done after super.onDraw, so the text is
			// unaffected.
			canvas.translate(0, getHeight() - height);
			underline.draw(canvas);
		}
	}

	
	@Override
	public final void onLayout(final boolean changed, final int left,
			final int top, final int right, final int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if(null != this.underline)
		{
			final Rect bounds = underline.copyBounds();
			final int width = right - left;

			if(bounds.right != width)
			{
				bounds.left = 0;
				bounds.right = width;
				underline.setBounds(bounds);
			}
		}
	}

	
	@Override
	public final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
