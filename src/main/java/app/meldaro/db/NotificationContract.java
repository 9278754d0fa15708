/*
 * Holds the content URI for notification rows under the TimeRecords authority, with BaseColumns
 * names.
 */
package app.meldaro.db;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class NotificationContract implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/notification" );
}
