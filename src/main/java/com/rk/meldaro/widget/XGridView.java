/*
 * Grid view that, after measuring, picks a column width and spacing so the columns and gaps fill
 * the inner width exactly. It drops the spacing when it would exceed a quarter of a cell.
 */
package com.rk.meldaro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class XGridView extends GridView
{

	public XGridView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public int getCompatColumnWidth()
	{
		return super.getColumnWidth();
	}

	@SuppressLint("NewApi")
	public int getCompatHorizontalSpacing()
	{
		return super.getHorizontalSpacing();
	}

	@SuppressLint("NewApi")
	public int getCompatNumColumns()
	{
		return super.getNumColumns();
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{
		int height = heightMeasureSpec;

		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
		{
			// A height that is not exact becomes a very large AT_MOST bound, so the grid can
			// report the full height of its rows.
			height = MeasureSpec.makeMeasureSpec(0xFFFFFF,
					MeasureSpec.AT_MOST);
		}

		super.onMeasure(widthMeasureSpec, height);

		int measuredWidth = getMeasuredWidth();

		if(0 == measuredWidth || 0 == getMeasuredHeight())
		{
			return;
		}

		int w = measuredWidth - getPaddingLeft() - getPaddingRight();
		int count = getCompatNumColumns();

		int spacing = 0;

		// smallest spacing that lets the columns divide the width evenly
		while(spacing < w)
		{
			++spacing;

			if(0 == (w + spacing) % count)
			{
				break;
			}
		}

		// Example: an inner width of 100 with 3 columns stops the loop at spacing 2, since 102
		// divides by 3. Cells of 100/3 = 33 allow a spacing up to 8, so cellWidth becomes 102/3 -
		// 2 = 32, and 3*32 + 2*2 = 100.
		int cellWidth = measuredWidth / count;

		if(cellWidth / 4 < spacing)
		{
			spacing = 0;
		}

		cellWidth = ((w + spacing) / count) - spacing;

		// Measures again only when a value changes, so a settled layout is not measured twice.
		if(cellWidth != getCompatColumnWidth()
				|| spacing != getCompatHorizontalSpacing())
		{
			setColumnWidth(cellWidth);
			setHorizontalSpacing(spacing);
			setVerticalSpacing(spacing);

			super.onMeasure(widthMeasureSpec, height);
		}
	}

	@Override
	public void setColumnWidth(final int columnWidth)
	{
		super.setColumnWidth(columnWidth);
	}

	@Override
	public void setHorizontalSpacing(final int horizontalSpacing)
	{
		super.setHorizontalSpacing(horizontalSpacing);
	}

	@Override
	public void setNumColumns(final int numColumns)
	{
		super.setNumColumns(numColumns);
	}
}
