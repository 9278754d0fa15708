/*
 * Reads edge width and color attributes, centers a view through its padding, and paints its left
 * and right padding bands. applyStyle creates the paint that drawEdges uses.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.stats.ui.AttrIds;

public final class ScrollEdgeHelper
{
	public int bg;
	
	public boolean edgesVisible;
	
	public int edgeWidth;
	
	public Paint edgePaint;
	
	public ScrollEdgeHelper()
	{
	}
	
	public void drawEdges(View view, Canvas canvas)
	{
		if(edgesVisible)
		{
			int left = view.getScrollX();
			int top  = view.getScrollY();
			
			// Both rects are shifted by the scroll offset so the bands stay fixed on screen while
			// the content scrolls.
			canvas.drawRect(left, top, left + view.getPaddingLeft(), view.getMeasuredHeight() + view.getScrollY(), edgePaint);
			canvas.drawRect(left + view.getMeasuredWidth() - view.getPaddingRight(), top, left + view.getMeasuredWidth(), view.getMeasuredHeight() + view.getScrollY(), edgePaint);
		}
	}
	
	public void applyStyle(Context context, AttributeSet attrs)
	{
		if(attrs!=null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.gaugeAttrs, 0, 0);
			
			edgeWidth = a.getDimensionPixelSize(0, 0);
			
			// Without attribute 1 the edges stay hidden and bg keeps its earlier value.
			edgesVisible = a.hasValue(1);
			
			if(edgesVisible)
			{
				bg = a.getColor(1, Color.BLACK);
			}
			
			edgePaint = new Paint();
			edgePaint.setColor(bg);
			
			a.recycle();
		}
	}

	public boolean applyCenteredPadding(View view)
	{
		boolean isApplied = false;
		
		int width = view.getMeasuredWidth();
		
		if(edgeWidth > 0 && edgeWidth < width)
		{
			// Example: width 1000 and edgeWidth 600 give 200 on each side; returns true only when
			// the padding changed.
			int pad = (width - edgeWidth) / 2;
			
			if(view.getPaddingLeft() != pad || view.getPaddingRight() != pad)
			{
				view.setPadding(pad, view.getPaddingTop(), pad, view.getPaddingBottom());
				isApplied = true;
			}
		}
		
		return isApplied;
	}
}
