/*
 * Reads the fields in the order the writer put them and turns each sentinel back into null.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.rk.meldaro.util.Note;

import java.util.Date;

/**
 * Reads a Note written by Note.writeToParcel: id (-1 for none), text, date (0 for none).
 */
public final class NoteCreator implements Parcelable.Creator<Note> {

	public NoteCreator(final int kind) {
	}

	@Override
	public Note createFromParcel(final Parcel in) {
		final Note note = new Note();
		final long id = in.readLong();
		// The -1 sentinel becomes a null id, so a note that never had an id stays without one.
		note.id = -1L == id ? null : Long.valueOf(id);
		note.text = in.readString();
		final long date = in.readLong();
		note.date = 0L == date ? null : new Date(date);
		return note;
	}

	@Override
	public Note[] newArray(final int size) {
		return new Note[size];
	}
}
