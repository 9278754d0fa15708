/*
 * Describes the date window of a statistics view as a period type plus extra settings, and
 * getStartEnd turns it into concrete start and end Dates. The custom bounds are read only for
 * CUSTOM and the day count only for LAST_N_DAYS, yet equals, hashCode and the parcel format cover
 * all four fields.
 */
package com.rk.meldaro.util.statistics;

import app.chart.data.DateCriteriaCreator;

import android.os.Parcel;
import android.os.Parcelable;

import com.rk.meldaro.data.statistics.StatisticsPeriod;

import java.util.Calendar;
import java.util.Date;

import app.backup2.Pair;
import app.backup2.TimeRecordUtils;

public class DateCriteria implements Parcelable {

	public static final int DEFAULT_PERIOD_NUMBER_OF_DAYS = 7;

	public static final Parcelable.Creator<DateCriteria> CREATOR = new DateCriteriaCreator();

	/**
	 * Starts at 7, so LAST_N_DAYS means the last week until setPeriodNumberOfDays changes it.
	 */
	private int periodNumberOfDays = DEFAULT_PERIOD_NUMBER_OF_DAYS;

	private StatisticsPeriod periodType;
	private long customPeriodStart;
	private long customPeriodEnd;

	public DateCriteria() {
	}

	public Pair getStartEnd() {
		Pair range;

		// periodType has no default, so it must be set first. A null value makes this switch throw
		// NullPointerException.
		switch (periodType) {
		case CURRENT_WEEK:
			range = TimeRecordUtils.getWeekRange(0);
			break;
		case CURRENT_MONTH:
			range = TimeRecordUtils.getMonthRange(0);
			break;
		case CURRENT_YEAR: {
			Calendar calendar = Calendar.getInstance();
			// Rewinds to midnight on January 1. Adding one year then puts the end at midnight on
			// the next January 1, so the pair spans the whole calendar year.
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.YEAR, 0);
			Date start = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			Date end = calendar.getTime();
			range = new Pair(start, end);
			break;
		}
		case LAST_N_DAYS: {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.clear(Calendar.MINUTE);
			calendar.clear(Calendar.SECOND);
			calendar.clear(Calendar.MILLISECOND);
			// The end is tomorrow at midnight so that today is fully included. With 7 days and
			// today a Wednesday, the end is Thursday 00:00 and the start is last Thursday 00:00,
			// covering today and the six days before.
			calendar.add(Calendar.DATE, 1);
			Date end = calendar.getTime();
			calendar.add(Calendar.DATE, -periodNumberOfDays);
			Date start = calendar.getTime();
			range = new Pair(start, end);
			break;
		}
		case CUSTOM:
			// The stored millisecond bounds are wrapped unchanged.
			range = new Pair(new Date(customPeriodStart), new Date(customPeriodEnd));
			break;
		default:
			throw new IllegalStateException("Unsupported period type: " + periodType);
		}

		return range;
	}

	private DateCriteria(Parcel in) {
		// The fields are read in the same order writeToParcel writes them. valueOf throws
		// IllegalArgumentException if the parcel holds a name that matches no StatisticsPeriod
		// constant.
		periodType = StatisticsPeriod.valueOf(in.readString());
		customPeriodStart = in.readLong();
		customPeriodEnd = in.readLong();
		periodNumberOfDays = in.readInt();
	}

	/**
	 * Lets {@link DateCriteriaCreator} reach the private parcel constructor.
	 */
	public DateCriteria(Parcel in, DateCriteriaCreator creator) {
		this(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DateCriteria other = (DateCriteria) obj;
		if (customPeriodEnd != other.customPeriodEnd) {
			return false;
		}
		if (customPeriodStart != other.customPeriodStart) {
			return false;
		}
		if (periodNumberOfDays != other.periodNumberOfDays) {
			return false;
		}
		if (periodType != other.periodType) {
			return false;
		}
		return true;
	}

	public long getCustomPeriodEnd() {
		return customPeriodEnd;
	}

	public long getCustomPeriodStart() {
		return customPeriodStart;
	}

	/**
	 * @return the period
	 */
	public StatisticsPeriod getPeriod() {
		return periodType;
	}

	public int getPeriodNumberOfDays() {
		return periodNumberOfDays;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XOR of its high and low 32 bits. The same four fields
		// that equals compares are mixed in, so equal objects get equal hashes.
		result = prime * result + (int) (customPeriodEnd ^ (customPeriodEnd >>> 32));
		result = prime * result + (int) (customPeriodStart ^ (customPeriodStart >>> 32));
		result = prime * result + periodNumberOfDays;
		result = prime * result + ((periodType == null) ? 0 : periodType.hashCode());
		return result;
	}

	public void setCustomPeriodEnd(long customPeriodEnd) {
		this.customPeriodEnd = customPeriodEnd;
	}

	public void setCustomPeriodStart(long customPeriodStart) {
		this.customPeriodStart = customPeriodStart;
	}

	/**
	 * @param period
	 *            the period to set
	 */
	public void setPeriod(StatisticsPeriod period) {
		this.periodType = period;
	}

	public void setPeriodNumberOfDays(int periodNumberOfDays) {
		this.periodNumberOfDays = periodNumberOfDays;
	}

	@Override
	public String toString() {
		return "DateCriteria [periodType=" + periodType + ", customPeriodStart=" + customPeriodStart + ", customPeriodEnd=" + customPeriodEnd + ", lastNDays="
				+ periodNumberOfDays + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type is stored by constant name rather than ordinal, so reordering the
		// StatisticsPeriod constants does not break saved parcels. A null type throws here.
		dest.writeString(periodType.name());
		dest.writeLong(customPeriodStart);
		dest.writeLong(customPeriodEnd);
		dest.writeInt(periodNumberOfDays);
	}
}
