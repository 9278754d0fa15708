/*
 * List view that keeps a section header pinned at its top and slides it out as the next section
 * arrives. onScroll reads the EntryRowHolder tag of the first visible row to choose the header
 * text, offset and alpha. onMeasure and onLayout size the header and the bounds rectangles from
 * that offset, and dispatchTouchEvent swallows taps on the header while idle. The scroll state
 * recorded by onScrollStateChanged gates both keyboard hiding and touch swallowing.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;

public abstract class PinnedHeaderListView extends PaddedListView implements AbsListView.OnScrollListener
{
	public Rect	headerBounds, contentBounds;

	public RectF	headerRect;

	/**
	 * Zero or negative; a negative value pushes the header up by that many pixels.
	 */
	public int	headerOffset;

	public View	headerView;

	public TextView headerText;

	public int currentSection;
	
	public int headerHeight;

	public boolean headerVisible;

	public int headerAlpha;
	
	public int scrollState;
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// While the user drags, follows the focus chain down to the view that truly holds focus;
		// if a child holds it, the list takes focus and hides the soft keyboard.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
			View focusedChild = getFocusedChild();
			
			while(focusedChild!=null)
			{
				if(!focusedChild.isFocused())
				{
					if(focusedChild instanceof ViewGroup)
					{
						focusedChild = ((ViewGroup)focusedChild).getFocusedChild();
					}
					else
					{
						focusedChild = null;
					}
				}
				else
				{
					break;
				}
			}
			
			if(focusedChild!=null && this!=focusedChild)
			{
				requestFocus();
				InputMethodManager inputManager = (InputMethodManager) focusedChild.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(focusedChild.getWindowToken(), 0);
			}
		}
		
		View firstVisibleChild = getFirstVisibleChild();
		
		if(firstVisibleChild != null)
		{
			Object tag = firstVisibleChild.getTag();
			
			if (tag instanceof EntryRowHolder)
			{
				EntryRowHolder holder = (EntryRowHolder)tag;
				
				int	theSection = holder.sectionId;
				
				// Scroll the text if needeed
				
				int thisHeaderHeight = headerHeight;
				
				// A visible section view means the first row opens a new section.
				if (holder.sectionView.getVisibility() == View.VISIBLE)
				{
					int bottom = firstVisibleChild.getBottom();

					int itemHeight = bottom;

					if (itemHeight - thisHeaderHeight <= 0)
					{
						headerOffset = 0;

						if (theSection != currentSection)
						{
							currentSection = theSection;
							headerText.setText(holder.headerAfter);
						}
					}
					else
					{
						// Example: header 40 and row bottom 60 give 60 - 80 = -20, so the header,
						// still showing the previous section, rises 20 pixels; a bottom of 80 or
						// more clamps to 0.
						headerOffset = itemHeight - thisHeaderHeight * 2;
						headerOffset = headerOffset >= 0 ? 0 : headerOffset;

						if (holder.sectionKey != currentSection)
						{
							currentSection = holder.sectionKey;
							headerText.setText(holder.headerBefore);
						}
					}
				}
				else
				{
					if (theSection != currentSection)
					{
						currentSection = theSection;
						headerText.setText(holder.headerAfter);
					}
					headerOffset = 0;
				}
				
				// Make the secondary text go from alpha 255 to 0 as it scrolls
				// off
				
				if(thisHeaderHeight!=0)
				{
					// Example: offset -20 with height 40 gives 255 * 20 / 40 = 127.
					headerAlpha = (int) ((255 * (float) (headerOffset + thisHeaderHeight)) / thisHeaderHeight);
				}
				
				headerVisible = true;
				
				return;
			}
		}
		
		headerVisible = false;
	}
	
	/**
	 * Returns the first of at most three children whose bottom lies below the list top, or null
	 * when none does.
	 */
	private View getFirstVisibleChild()
	{
		View child = null;
		for(int i = 0; i < 3; i++)
		{
			child = getChildAt(i);
			if(child != null && child.getBottom() > 0)
			{
				return child;
			}
		}
		return null;
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean eventHandled = false;
		
		try
		{
			boolean eventOverHeader = false;
			
			// While idle, a touch between y 0 and the header height is consumed and reported as
			// handled, so rows under the header get no tap.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && headerVisible)
			{
				int eventY = (int) ev.getY();
				
				if(eventY >= 0)
				{
					eventOverHeader = eventY <= headerHeight;
				}
			}
			
			eventHandled = eventOverHeader;
			
			if(!eventHandled)
			{
				eventHandled = super.dispatchTouchEvent(ev);
			}
		}
		catch(Exception e)
		{
			// A failing dispatch is logged and reported as unhandled.
			Log.e("q", "Error while dispatching touh events: " + e.getMessage());
		}
		
		return eventHandled;
	}
	
	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		if(headerView != null)
		{
			// headerRect, contentBounds and headerBounds are only set here, never created, so they
			// must be assigned before a layout with a header.
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			headerHeight = headerView.getMeasuredHeight();
			
			headerRect.set(0, 0, headerView.getMeasuredWidth(), headerHeight);
			contentBounds.set(0, headerHeight + headerOffset, getWidth(), getBottom());
			headerBounds.set(0, 0, getWidth(), headerHeight);
		}
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(headerView != null)
		{
			// The header gets the list width without horizontal padding and its natural height.
			headerView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
	}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;
	}
	
	public PinnedHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
