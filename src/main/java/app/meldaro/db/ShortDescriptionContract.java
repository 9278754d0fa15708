/*
 * Holds the content URI for short description rows under the TimeRecords authority, with
 * BaseColumns names.
 */
package app.meldaro.db;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class ShortDescriptionContract implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/short_description" );
}
