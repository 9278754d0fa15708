/*
 * Finds and keeps the views of one record row, plus text builders and a highlight span, for
 * RecordCursorAdapter.bindView to fill. The constructor tags the clickable parts with this holder
 * and gives them the shared click listener, so one listener can tell which row was clicked. The
 * note view instead gets a SwitchClickListener built from this holder.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rk.meldaro.R;

import app.tasks.SwitchClickListener;

public final class RecordViewHolder
{
	public final TextView percentView;

	public final TextView titleView;
	
	public final TextView durationView;

	public final TextView elapsedView;

	public final TextView remainingView;
	
	public final TextView timeView;
	
	public final TextView noteView;

	public final CircleView colorCircle;
	
	public final TextView rangeView;
	
	public final ProgressBar progressBar;
	
	/**
	 * Data of the bound record, rewritten by each bindView.
	 */
	public int recordId;
	
	public String title;
	
	public int color;
	
	public String note;
	
	public long startTime;
	
	public long endTime;
	
	/**
	 * Text builders kept per row and handed to bindView's formatting calls.
	 */
	public final SpannableStringBuilder percentText = new SpannableStringBuilder();
	
	public final SpannableStringBuilder durationText = new SpannableStringBuilder();
	
	public final SpannableStringBuilder elapsedText = new SpannableStringBuilder();
	
	public final SpannableStringBuilder remainingText = new SpannableStringBuilder();
	
	public final SpannableStringBuilder timeText = new SpannableStringBuilder();
	
	public final SpannableStringBuilder highlightText = new SpannableStringBuilder();
	
	public final ForegroundColorSpan highlightSpan;
	
	public final FlickeringRelativeLayout flickerLayout;
	
	public RecordViewHolder(Context context, View view, View.OnClickListener clickListener)
	{
		final SwitchClickListener signalListener = new SwitchClickListener(5, this);
		
		percentView = (TextView) view.findViewById(R.id.percentText);
		titleView = (TextView) view.findViewById(R.id.nameText);
		titleView.setOnClickListener(clickListener);
		titleView.setTag(this);
		
		durationView = (TextView) view.findViewById(R.id.emptyView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		colorCircle = (CircleView) view.findViewById(R.id.colorCircle);
		colorCircle.setOnClickListener(clickListener);
		colorCircle.setTag(this);
		
		// The highlight color is resolved once per row; bindView reuses this span for every filter
		// match.
		highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.tr_tag_highligted));
		noteView = (TextView) view.findViewById(R.id.tagView);
		noteView.setOnClickListener(signalListener); 
		
		// The progress column is clickable too and carries the holder, like the title and the
		// color circle.
		View progressColumn = view.findViewById(R.id.row);
		progressColumn.setOnClickListener(clickListener);
		progressColumn.setTag(this);
		
		// So does the favorites button, which opens the tag's popup actions.
		View favoritesView = view.findViewById(R.id.favorites);
		favoritesView.setOnClickListener(clickListener);
		favoritesView.setTag(this);
		
		rangeView = (TextView) view.findViewById(R.id.rangeText);
		elapsedView = (TextView) view.findViewById(R.id.elapsedText);
		remainingView = (TextView) view.findViewById(R.id.remainingText);
		timeView = (TextView) view.findViewById(R.id.datetimeText);
		// Container whose flicker animation bindView cancels when the row changes record.
		flickerLayout = (FlickeringRelativeLayout) view.findViewById(R.id.mainbodyLayout);
	}
}
