/*
 * Scroll view that only considers intercepting a touch once its summed movement is at least 2.75
 * times more vertical than horizontal; until then the children keep the gesture.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView
{

	public float totalDeltaX;
	public float totalDeltaY;
	public float lastX;
	public float lastY;

	public VerticalScrollView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
			{
				final float curX = event.getX();
				final float curY = event.getY();

				// Sums step-by-step distance from the previous event. For example, 30 down and 10
				// across gives 3.0, so ScrollView's own interception decides.
				this.totalDeltaX += Math.abs(curX - lastX);
				this.totalDeltaY += Math.abs(curY - lastY);

				lastX = curX;
				lastY = curY;

				// only intercept gestures that are mostly vertical
				if((0 == totalDeltaX) || ((totalDeltaY / totalDeltaX) < 2.75f))
				{
					return false;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN:
			{
				totalDeltaX = 0;
				totalDeltaY = 0;
				lastX = event.getX();
				lastY = event.getY();

				break;
			}
		}

		return super.onInterceptTouchEvent(event);
	}
}
