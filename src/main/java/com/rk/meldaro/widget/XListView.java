/*
 * Pinned-header list view whose constructor fills the superclass's header state. It creates an
 * edge helper from XML attributes and empty bounds rects, and inflates a section header view
 * without attaching it.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.rk.meldaro.R;

public class XListView extends PinnedHeaderListView
{

	public XListView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		helper = new ScrollEdgeHelper();
		helper.applyStyle(context, attrs);

		contentBounds = new Rect();
		headerBounds = new Rect();
		headerRect = new RectF();

		// The header starts fully opaque at 255, yet hidden.
		headerAlpha = 255;
		headerVisible = false;

		final LayoutInflater inflater = LayoutInflater.from(context);
		
		// Passing this as the parent with attachToRoot false gives the header layout params
		// without adding it as a child.
		headerView = inflater.inflate(R.layout.gmm_listview_section_header,
				this, false);
		headerText = (TextView)headerView.findViewById(R.id.headerText);

		setOnScrollListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
	}
}
