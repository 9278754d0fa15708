/*
 * Scroll view that, while the user drags, moves focus off any focused descendant onto itself and
 * hides the soft keyboard. onTouchEvent records whether the latest touch is a move, and
 * onScrollChanged acts only then, so scrolling after the finger lifts leaves focus alone. Edge
 * drawing and padding come from a ScrollEdgeHelper, as in the other layouts.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

public class XScrollView extends ScrollView
{

	public final ScrollEdgeHelper decorHelper;
	public boolean touching;

	public XScrollView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		setFocusable(true);
		setFocusableInTouchMode(true);
		// Being focusable in touch mode and taking focus before its descendants lets the
		// requestFocus below pull focus from a child.
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

		decorHelper = new ScrollEdgeHelper();
		decorHelper.applyStyle(context, attrs);
	}

	@Override
	public final void onScrollChanged(final int newX, final int newY,
			final int oldX, final int oldY)
	{
		super.onScrollChanged(newX, newY, oldX, oldY);

		if(touching)
		{
			// find the focused descendant, if any
			View focusView;
			// Walks down the focused-child chain until it reaches a view that holds focus itself,
			// or null.
			for(focusView = getFocusedChild(); (null != focusView)
					&& !focusView.isFocused(); 
					focusView = 
					(focusView instanceof ViewGroup ? 
							((ViewGroup)focusView).getFocusedChild() : null))
			{
			}

			// take focus away from it and hide the keyboard while dragging
			if((null != focusView) && (this != focusView))
			{
				this.requestFocus();
				final InputMethodManager imm = (InputMethodManager)focusView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
		}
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

		if(decorHelper.applyCenteredPadding(this))
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	
	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
		// True only while the latest event is a move; down and up events reset it.
		this.touching = (MotionEvent.ACTION_MOVE == ev.getAction());
		
		return super.onTouchEvent(ev);
	}
}
