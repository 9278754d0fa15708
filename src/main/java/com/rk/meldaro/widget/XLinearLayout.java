/*
 * Linear layout with a ScrollEdgeHelper set up from its XML attributes. The helper draws before
 * the children, so they paint over it, and it may adjust padding after each measure.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XLinearLayout extends LinearLayout
{

	public final ScrollEdgeHelper decorHelper = new ScrollEdgeHelper();

	public XLinearLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		decorHelper.applyStyle(context, attrs);

	}

	@Override
	public final void dispatchDraw(final Canvas canvas)
	{
		decorHelper.drawEdges(this, canvas);
		super.dispatchDraw(canvas);
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// When the helper returns true, measures again so the size reflects what it set.
		if(decorHelper.applyCenteredPadding(this))
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
