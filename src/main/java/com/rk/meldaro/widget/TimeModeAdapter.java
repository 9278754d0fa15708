/*
 * Spinner adapter over three time-mode labels: the closed view shows the label for the current
 * mode, and the dropdown shows one label per position. refreshDay notifies the list and posts
 * dayChangeTask on the handler to fire just after the next local midnight. It removes any earlier
 * post first, so each call leaves one task pending.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import com.rk.meldaro.R;

import app.tasks.TaskRunner;

public final class TimeModeAdapter extends BaseAdapter
{
	public final Context context;

	public final LayoutInflater inflater;

	public int mode;

	/**
	 * Indexed by mode and by position: 0 live, 1 now, 2 ticks.
	 */
	public final String[] labels;
	
	public String timeZoneId;
	
	public Handler handler = null;
	
	public final TaskRunner dayChangeTask = new TaskRunner(24, this);
	
	public TimeModeAdapter(Context context, int mode)
	{
		// new Handler() binds to the calling thread's Looper, so the adapter must be built on a
		// thread that has one.
		this.handler = new Handler();
		this.mode = mode;
		this.context = context;
		
		final Resources res = context.getResources();
		
		this.labels = new String[]{
			res.getString(R.string.timeMode_live), 
			res.getString(R.string.time_now), 
			res.getString(R.string.timeMode_ticks)
			};
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		StringBuilder mFormatBuilder = new StringBuilder(50);
		new Formatter(mFormatBuilder, Locale.getDefault());
	}
	
	@Override
	public int getCount()
	{
		return labels.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Positions at or past the end give null.
		if(position < labels.length)
		{
			return labels[position];
		}
		
		return null;
	}
	
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a fresh view; convertView is returned unchanged only for positions
		// with no case.
		final View view = inflater.inflate(R.layout.dropdown_item, parent,false);
		final TextView label = (TextView) view.findViewById(R.id.labelId); 

		switch (position)
		{
			case 0:
				label.setText(labels[0]); 
				break;
			case 1:
				label.setText(labels[1]); 
				break;
			case 2:
				label.setText(labels[2]); 
				break;
			case 3:
				label.setText(labels[3]); 
				break;
			default:
				return convertView;
		}
		
		convertView = view;
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuse the views if we can
		
		if(convertView==null || ((Integer) convertView.getTag()).intValue()!=R.layout.title_text)
		{
			// A missing view, or one whose Integer tag is not this layout id, is replaced by a
			// fresh inflation tagged for later reuse.
			convertView = inflater.inflate(R.layout.title_text, parent,false);
			convertView.setTag(new Integer(R.layout.title_text));
		}
		
		final TextView label = (TextView) convertView; 
		
		// The label follows mode, not position; a mode outside 0 to 2 yields a null view.
		switch (mode)
		{
			case 0:
			{
				label.setText(labels[0]); 
				break;
			}
			case 1:
			{
				label.setText(labels[1]); 
				break;
			}
			case 2:
			{
				label.setText(labels[2]); 
				break;
			}
			default:
			{
				convertView = null;
			}
		}
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int i)
	{
		return 0;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}
	
	@Override
	public boolean hasStableIds()
	{
		return false;
	}
	
	@Override
	public boolean isEmpty()
	{
		return labels.length == 0;
	}
	
	public void refreshDay()
	{
		timeZoneId = TimeZone.getDefault().getID();
		
		Time time = new Time(timeZoneId);
		
		long now = System.currentTimeMillis();
		
		time.set(now);
		
		Time.getJulianDay(now, time.gmtoff);
		
		this.notifyDataSetChanged();
		
		// Drops any pending post so repeated calls leave only one scheduled task.
		handler.removeCallbacks(dayChangeTask);
		
		long startMillis = System.currentTimeMillis();
		
		Time time2 = new Time(timeZoneId);
		time2.set(startMillis);
		
		// Wait until just after the next local midnight
		int seconds = 60 * 60 * 24;
		// Example: at 23:30:15, 86400 - 82800 - 1800 - 15 + 1 = 1786 seconds, i.e. 1786000 ms.
		final long delayMillis = (seconds - time2.hour * 60 * 60 - time2.minute * 60 - time2.second + 1) * 1000;
		
		handler.postDelayed(dayChangeTask, delayMillis);
	}
}
