/*
 * Plain holder that pairs two text views with title, subtitle and duration values.
 */
package com.rk.meldaro.widget;

import android.widget.TextView;

public final class EntryViewHolder
{
	public TextView	subtitleView;
	public TextView	titleView;

	public CharSequence title;
	public CharSequence subtitle;
	public int duration;
}
