/*
 * Per-row state of the entry list, kept as a row view's tag. PinnedHeaderListView reads sectionId,
 * sectionKey, headerBefore and headerAfter to choose the pinned header text, and CountUpdater
 * compares recordId to detect a row rebound to another record.
 */
package com.rk.meldaro.widget;

import android.database.CharArrayBuffer;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

public final class EntryRowHolder
{
	public TextView durationView;

	public TextView labelView;

	public Long recordId;
	
	public int count; 
	
	public TextView flagView;
	
	public TextView titleView;
	
	public TextView noteView;
	
	public String headerAfter;
	
	public String headerBefore;
	
	public TextView sectionView;
	
	public View rowView;
	
	public View shadowView;
	
	public final CharArrayBuffer titleBuffer = new CharArrayBuffer(300);
	
	public final CharArrayBuffer noteBuffer = new CharArrayBuffer(150);
	
	public final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
	
	public int sectionId;
	
	public int sectionKey;
}
