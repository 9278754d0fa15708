/*
 * AppCompat text view built with the theme's standard text view style as its default, as a plain
 * TextView is.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class XTextView extends AppCompatTextView
{

	public XTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.textViewStyle);
	}
}
