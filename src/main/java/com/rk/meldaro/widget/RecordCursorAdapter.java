/*
 * Cursor adapter that binds record rows: the title with the filter match highlighted, a per-mille
 * progress bar and percent, durations, color, a note that stays collapsed unless expanded, and a
 * date range. setTotal supplies the scale bindView uses, since each row's value becomes per mille
 * of totalValue. newView inflates a row and stores a RecordViewHolder as its tag for bindView to
 * reuse.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rk.meldaro.R;

import androidx.cursoradapter.widget.CursorAdapter;
import android.animation.AnimatorSet;
import app.billing2.WorkDependencyDao;
import app.backup2.AnimationUtils3;
import app.backup2.TimeRecordUtils;

public final class RecordCursorAdapter extends CursorAdapter
{
	public final LayoutInflater inflater;
	
	public final View.OnClickListener clickListener;
	
	public String filterText;
	
	public final WorkDependencyDao formatter;
	
	public long totalValue;
	
	public int maxProgress;
	
	public static int expandedMaxLines;
	
	public static int collapsedMaxLines;
	
	/**
	 * Static, so the expanded-id set and line limits are shared by all instances and reset by each
	 * constructor.
	 */
	public static SparseBooleanArray expandedIds;
	
	public RecordCursorAdapter(FragmentActivity c, View.OnClickListener clickListener, SparseBooleanArray expandedIdsArray)
	{
		super(c, null, 0);
		this.inflater = LayoutInflater.from(c);
		this.formatter = AnimationUtils3.newFormatter();
		
		// A null set is replaced by an empty one, so every note starts collapsed.
		if(expandedIdsArray==null)
		{
			expandedIdsArray = new SparseBooleanArray();
		}
		
		expandedIds = expandedIdsArray;
		this.clickListener = clickListener;
		collapsedMaxLines = c.getResources().getInteger(R.integer.title_max_lines_normal);
		expandedMaxLines = Integer.MAX_VALUE;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		final RecordViewHolder holder = (RecordViewHolder) view.getTag();
		
		// Column positions used: 0 id, 1 title, 2 note, 3 color, 6 value, 7 elapsed, 8 remaining,
		// 9 completion time, 10 start, 11 end.
		final int id = cursor.getInt(0);
		holder.recordId = id;
		String title = cursor.getString(1); 
		if(title==null)
		{
			title = context.getString(R.string.untitledName);
		}
		holder.title = title;
		
		final FlickeringRelativeLayout flickerLayout = holder.flickerLayout;

		// The layout's animated data holds the title it was flickering for; a different title
		// means the view now shows another record, so a running flicker is cancelled and the
		// background reset.
		final String flag = (String) flickerLayout.getAnimatedData();
		
		// Remove flicker and reset flicker key if cursor is sorting
		
		if(flag!=null && !flag.equals(title))
		{
			// Clear the old flicker first
			
			final AnimatorSet task = flickerLayout.flickerTask;
			
			if(task!=null)
			{
				if(task.isRunning())
				{
					task.cancel();
					flickerLayout.flickerTask = null;
				}
			}
			
			if(flickerLayout.getBackground()!=null)
			{
				flickerLayout.setFlickerColor(0xffffff);
			}
			
			flickerLayout.setAnimatedData(null);
		}
		
		final TextView titleView = holder.titleView;
		
		// title is never null here, so only a non-empty filter matters.
		final boolean filerSet = title!=null && !TextUtils.isEmpty(filterText);
		
		if(filerSet)
		{
			String lowercase = filterText.toLowerCase();
			
			// Finds the first case-insensitive match; 33 is SPAN_EXCLUSIVE_EXCLUSIVE, and the
			// holder's builder is cleared and reused.
			int index = title.toLowerCase().indexOf(lowercase);
			
			if(-1!=index)
			{
				final SpannableStringBuilder builder = holder.highlightText;
				builder.clear();
				builder.append(title);
				builder.setSpan(holder.highlightSpan, index, index + lowercase.length(), 33);
				titleView.setText(builder);
			}
			else
			{
				titleView.setText(title);
			}
		}
		else
		{
			titleView.setText(title);
		}
		
		final long value = cursor.getLong(6);
		
		// Per mille of the total: value 250 of a total of 1000 gives 250, shown below as 25.0
		// percent; a zero total gives 0.
		final int percent = totalValue!=0L ? (int)((value*1000L)/totalValue) : 0;
		
		final int maxP = maxProgress;
		
		final ProgressBar progressBar = holder.progressBar;
		progressBar.setMax(maxP);
		progressBar.setProgress(percent);
		holder.percentView.setText(TimeRecordUtils.appendPercent(Float.toString(percent*100.0f/1000.0f), holder.percentText));
		
		TimeRecordUtils.appendDuration(value, holder.durationText, TimeRecordUtils.fancyTimeStyle);
		holder.durationView.setText(holder.durationText);
		
		holder.color = cursor.getInt(3);
		holder.colorCircle.setColor(holder.color);

		final long elapsed = cursor.getLong(7);
		final long remaining = cursor.getLong(8);
		final long completeTime = cursor.getLong(9);
		
		TimeRecordUtils.appendDuration(elapsed, holder.elapsedText, TimeRecordUtils.fancyTimeStyle);
		holder.elapsedView.setText(holder.elapsedText);
		TimeRecordUtils.appendDuration(remaining, holder.remainingText, TimeRecordUtils.fancyTimeStyle);
		holder.remainingView.setText(holder.remainingText);
		TimeRecordUtils.appendDuration(completeTime, holder.timeText, TimeRecordUtils.fancyTimeStyle);
		holder.timeView.setText(holder.timeText);
		
		final String note = cursor.getString(2);
		holder.note = note;
		
		if(!TextUtils.isEmpty(holder.note))
		{
			holder.noteView.setVisibility(View.VISIBLE);
			holder.noteView.setText(holder.note);
			// Expanded ids show the full note; the others are capped at the title_max_lines_normal
			// count.
			holder.noteView.setMaxLines(expandedIds.get(id) ? expandedMaxLines : collapsedMaxLines);
		}
		else
		{
			holder.noteView.setVisibility(View.GONE);
		}
		
		final long startTime = cursor.getLong(10);
		final long endTime = cursor.getLong(11);
		
		holder.startTime = startTime;
		holder.endTime = endTime;
		
		CharSequence timeRangeText = null;
		
		// A zero start or end counts as unset.
		if(0L!=startTime && 0L!=endTime)
		{
			String startText = formatter.formatRange(context, startTime, startTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
			String endText = formatter.formatRange(context, endTime, endTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
			final String resultText;
			// When both ends format to the same date, a single-date string is used.
			if(startText.equals(endText))
			{
				resultText = context.getString(R.string.record_time_range_same, startText);
			}
			else
			{
				resultText = context.getString(R.string.record_time_range, startText, endText);
			}
			// The formatted resource string is parsed as HTML markup.
			timeRangeText = Html.fromHtml(resultText);
		}
		else
		{
			timeRangeText = context.getString(R.string.range_unset);
		}
		
		holder.rangeView.setText(timeRangeText);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		final View view = inflater.inflate(R.layout.menu_entry, parent, false);
		view.setTag(new RecordViewHolder(context, view, clickListener));
		return view;
	}
	
	/**
	 * Sets the bar's maximum to progress as per mille of max, e.g. 300 of 600 gives 500; a zero
	 * max leaves it at 1000 and makes every row show 0.
	 */
	public void setTotal(long progress, long max)
	{
		totalValue = max;
		maxProgress = 1000;
		
		if(0L!=totalValue)
		{
			maxProgress = (int)((progress*1000L)/totalValue);
		}
	}
}
