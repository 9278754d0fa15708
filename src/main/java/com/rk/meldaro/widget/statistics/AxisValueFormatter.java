/*
 * Formats chart axis values as hours through TimeRecordUtils.formatHours(1, value) after
 * truncating the float to a long; every kind formats alike.
 */
package com.rk.meldaro.widget.statistics;

import app.backup2.TimeRecordUtils;

public final class AxisValueFormatter extends android.support.v4.media.session.AppPreferences
{
	public final int kind;

	public AxisValueFormatter(int kind)
	{
		this.kind = kind;
	}

	@Override
	public final String format(float value)
	{
		switch (kind)
		{
			case 0:
				return TimeRecordUtils.formatHours(1, (long) value);
			default:
				return TimeRecordUtils.formatHours(1, (long) value);
		}
	}
}
