/*
 * Holds the tag content URI and a colors sub-path URI, both under the TimeRecords authority, with
 * BaseColumns names.
 */
package app.meldaro.db;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TagContract implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/tag" );
	public static final Uri COLORS_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/tag/colors" );

}
