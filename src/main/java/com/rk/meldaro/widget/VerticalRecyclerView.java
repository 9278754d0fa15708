/*
 * Recycler view that keeps mostly horizontal gestures from moving it vertically. During
 * interception, a move that is not steep enough has its y reset to the touch-down point before the
 * superclass sees it.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalRecyclerView extends PaddedRecyclerView
{

	public float totalDeltaX;
	public float totalDeltaY;
	public float downX;
	public float downY;

	public VerticalRecyclerView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent event)
	{
		switch(event.getAction())
		{

			case MotionEvent.ACTION_DOWN:
			{
				totalDeltaX = 0;
				totalDeltaY = 0;
				downX = event.getX();
				downY = event.getY();

				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				final float curX = event.getX();
				final float curY = event.getY();

				// Adds each move's distance from the down point, not from the last move. For
				// example, 10 across and 20 down gives 2.0, under 2.75, so y is pinned.
				totalDeltaX += Math.abs(curX - downX);
				totalDeltaY += Math.abs(curY - downY);

				// unless the gesture is mostly vertical, pin it to the starting height
				if((0 == totalDeltaX) || ((totalDeltaY / totalDeltaX) < 2.75f))
				{
					event.setLocation(curX, downY);
				}

				break;
			}
		}

		return super.onInterceptTouchEvent(event);
	}
}
