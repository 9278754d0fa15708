/*
 * Holds the content URI for quick start widget rows, under a separate widgetconfigurationprovider
 * authority.
 */
package app.meldaro.db;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class QuickStartWidgetContract implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse( "content://com.rk.meldaro.widgetconfigurationprovider/quick_start_widget" );

}
