package com.rk.meldaro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.h0_2;

public class XTextView extends h0_2
{

	public XTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.textStyle);
	}
}
