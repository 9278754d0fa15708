/*
 * Rebuilds one of three object kinds from a Parcel, chosen by the kind fixed at construction: 0
 * and 1 select the first two, and any other value the third.
 */
package app.backup2;

import android.os.Parcel;
import android.os.Parcelable;

import com.rk.meldaro.util.SparseBooleanArrayParcelable;
import com.rk.meldaro.util.Tag;
import com.rk.meldaro.util.TimeRecord;

import java.util.ArrayList;

/**
 * Creates {@link SparseBooleanArrayParcelable}, {@link Tag} or {@link TimeRecord}
 * instances from a {@link Parcel}, depending on {@link #kind}.
 */
public final class ParcelCreator implements Parcelable.Creator {
	public final int kind; //0: SparseBooleanArrayParcelable; 1: Tag; otherwise: TimeRecord
	public ParcelCreator(final int kind) {
		super();
		this.kind = kind;
	}

	@Override
	public Object createFromParcel(final Parcel in) {
		switch (kind) {
		case 0:
			return new SparseBooleanArrayParcelable(in.readSparseBooleanArray());
		case 1:
			final Tag tag = new Tag();
			// Fields are read in a fixed order and with fixed types; they must match the order in
			// which they were written, or every later field reads misaligned data.
			tag.id = in.readLong();
			tag.name = in.readString();
			tag.description = in.readString();
			tag.color = in.readInt();
			return tag;
		default:
			// The same ordering rule holds here: description, tag, both dates, uid, then the two
			// string lists.
			final TimeRecord r = new TimeRecord();
			r.description = in.readString();
			r.tag = in.readString();
			r.startDate = in.readLong();
			r.endDate = in.readLong();
			r.uid = in.readString();
			// readStringList fills a list that is passed in, so an empty list is created before
			// each call.
			r.contents = new ArrayList<String>();
			in.readStringList(r.contents);
			r.createdTimes = new ArrayList<String>();
			in.readStringList(r.createdTimes);
			return r;
		}
	}

	@Override
	public Object[] newArray(final int size) {
		switch (kind) {
		case 0:
			return new SparseBooleanArrayParcelable[size];
		case 1:
			return new Tag[size];
		}
		// Reached for every kind other than 0 and 1, matching the default branch of
		// createFromParcel.
		return new TimeRecord[size];
	}
}
