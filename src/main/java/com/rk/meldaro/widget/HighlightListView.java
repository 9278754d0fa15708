package com.rk.meldaro.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HighlightListView extends ListViewBase {
	
    @SuppressWarnings("unused")
    private final static String className = HighlightListView.class.getName();
	
	ItemHighlighter highlighter;
	int scrollState; 

	int highlightPosition = -100;

	private HighlightScrollListener scrollListener;

	public HighlightListView(Context context) {
		super(context);
		
		installScrollListener();
	}

	public HighlightListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		installScrollListener();
	}

	public HighlightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		installScrollListener();
	}
	
	/**
	 * Search for view with passed itemId in ListView.
	 * 
	 * @param v
	 *            ListView
	 * @param itemId
	 *            Searched id of list element
	 * 
	 * @return View which is associated with the specified position in the
	 *         adapter.
	 */
	private final static View findViewByItemId(ListView v, long itemId) {
		View view = null;

		if (v != null) {
			final int firstPosition = v.getFirstVisiblePosition();
			final int lastPosition = v.getLastVisiblePosition();

			// Child i shows adapter position firstPosition + i. The loop covers every visible
			// child; an id that is not on screen gives null.
			for (int i = 0; (i <= (lastPosition - firstPosition)); i++) {
				view = v.getChildAt(i);
				if (view != null) {
					final long viewItemId = v.getItemIdAtPosition(firstPosition
							+ i);

					if (itemId == viewItemId) {
						return view;
					}
				}
			}

			view = null;
		}

		return view;
	}

	private void installScrollListener() {
		// From API 14 the list keeps its own scroll listener. setOnScrollListener then stores the
		// caller's listener in it instead of replacing it.
		if (14 <= Build.VERSION.SDK_INT) {
			scrollListener = new HighlightScrollListener(this);
			super.setOnScrollListener(scrollListener);
		}
	}

	/**
	 * Show highlighting of the list element at the given position. Smooth scroll to the element is done if requested or if the list is not scrolling.
	 *
	 * @param position
	 * @param scrollToItem
	 */
	private void highlightAndScroll(int position, boolean scrollToItem) {
		if (14 <= Build.VERSION.SDK_INT) {
			highlightPosition = position;

			// A position is matched to its view by id, which relies on the stable ids that
			// setAdapter enforces.
			long itemId = getItemIdAtPosition(position);

			View view = findViewByItemId(this, itemId);

			if (view != null) {
				// setAdapter has already rejected adapters that are not HighlightableAdapter, so
				// this cast holds.
				highlighter = ((HighlightableAdapter) getAdapter())
						.getHighlighter(view);

				highlighter
						.startHighlighting(new HighlightCallback(this));
			}
		}

		// Unless scrolling is requested, the list scrolls only while it is idle.
		if (scrollToItem || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			smoothScrollToPosition(position);
		}
	}

	public void highlight(int position) {
		highlightAndScroll(position, true);
	}

	public void highlightAfterLayout(int position) {
		// The work waits for the next global layout pass.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ScrollOnLayoutListener(this, position));
	}

	/**
	 * Set the adapter and check if interfaces are implemented correctly and if
	 * the adapter has stable ids
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// findViewByItemId matches children by item id, so the ids must not change.
		if (!adapter.hasStableIds()) {
			throw new IllegalArgumentException("Adapter should have stable ids.");
		}
		
		if (!HighlightableAdapter.class.isInstance(adapter)) {
			throw new IllegalArgumentException("Adapter should implement FliterableProvider interface.");
		}
			
		super.setAdapter(adapter);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		
		if (14 <= Build.VERSION.SDK_INT) {
			scrollListener.wrappedListener = l;
		}
		else
		{
			super.setOnScrollListener(l);
		}
	}
}
