/*
 * Holds the content URIs for notes, both under the TimeRecords authority, with the column names
 * inherited from BaseColumns.
 */
package app.meldaro.db;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class NoteContract implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/note" );
	public static final Uri ACTIVE_URI  = Uri.parse( "content://com.rk.meldaro.TimeRecords/note/active" );
}
