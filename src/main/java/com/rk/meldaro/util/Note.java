package com.rk.meldaro.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import parcel.NoteCreator;

/**
 * Represents note text with date of creation.
 */
public class Note implements Parcelable {

	/**
	 * Identifier; null if not set.
	 */
	public Long id = null;

	/**
	 * Date of creation of the note.
	 */
	public Date date;

	/**
	 * Note text.
	 */
	public String text;

	public Note() {
	}

	/**
	 * Constructs note with given text and date fields.
	 */
	public Note(final String text, final Date date) {
		super();
		this.date = date;
		this.text = text;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Note> CREATOR = new NoteCreator(29);

	/**
	 * Writes id, text, date in that order; CREATOR must read them back in the same order.
	 */
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// -1 stands for a null id and 0 for a null date, because a long cannot hold null.
		dest.writeLong(id == null ? -1L : id);
		dest.writeString(text);
		dest.writeLong(date == null ? 0 : date.getTime());
	}
}
