package com.rk.meldaro.util;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import app.backup2.ParcelCreator;
import app.backup2.TimeRecordUtils;

/**
 * Represents the timing log record: description, tag (optional), start date,
 * end date, uid (optional).
 */
public class TimeRecord implements Parcelable {

	/**
	 * Description.
	 */
	public String description;

	/**
	 * Tag (optional).
	 */
	public String tag;

	/**
	 * Start date.
	 */
	public long startDate;

	/**
	 * End date.
	 */
	public long endDate;

	/**
	 * Unique ID (optional).
	 */
	public String uid;

	/**
	 * List of content entries.
	 */
	public ArrayList<String> contents;

	/**
	 * List of dates for entries in {@link #contents} in the same order.
	 */
	public ArrayList<String> createdTimes;

	/**
	 * ContentValues[0] - returns core time record contentValues; ContentValues[i] - creates i-th content record value after full TimeRecord insert query
	 * (or after the core time record insert query)
	 * 
	 * @return core record values followed by one entry per content
	 */
	public final ContentValues[] toContentValues() {
		// One slot for the core record plus one per content entry. For example, 3 contents give an
		// array of 4.
		int len = 1;

		if (contents != null && !contents.isEmpty()) {
			len += contents.size(); 
		}

		ContentValues[] result = new ContentValues[len];
		ContentValues values = new ContentValues();
		values.put("s_descr", description);
		if (tag != null) {
			values.put("tag", tag);
		}
		// A date of 0 means unset, so its column is left out instead of storing the epoch.
		if (0 != startDate) {
			values.put("s_date", TimeRecordUtils.getStorageDateFormat().format(new Date(startDate)));
		}
		if (0 != endDate) {
			values.put("e_date", TimeRecordUtils.getStorageDateFormat().format(new Date(endDate)));
		}
		// Duration in milliseconds, written only when both ends are set. For example, start 1000
		// and end 61000 give 60000.
		if (0 != startDate && 0 != endDate) {
			values.put("duration", endDate - startDate);
		}
		if (uid != null) {
			values.put("uid", uid);
		}

		result[0] = values;

		// If createdTimes is null or its size differs from contents, slots 1..len-1 stay null even
		// though the array keeps its full length.
		if (contents != null && !contents.isEmpty() && createdTimes != null && contents.size() == createdTimes.size()) {
			for (int i = 1; i < len; i++) {
				ContentValues content = new ContentValues(2);
				// Offset by one because slot 0 holds the core record.
				content.put("content", contents.get(i - 1));
				content.put("created", createdTimes.get(i - 1));
				result[i] = content;
			}
		}

		return result;
	}

	/**
	 * Default constructor.
	 */
	public TimeRecord() {
		super();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final String toString() {
		return description + ", " + tag + ", " + startDate + ", " + endDate + ", " + uid + ", " + contents + ", " + createdTimes;
	}

	public static final Parcelable.Creator<TimeRecord> CREATOR = new ParcelCreator(2);

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(description);
		dest.writeString(tag);
		dest.writeLong(startDate);
		dest.writeLong(endDate);
		dest.writeString(uid);
		// Null lists are written as null markers. The reader must follow this field order.
		dest.writeStringList(contents);
		dest.writeStringList(createdTimes);
	}
}
