/*
 * Cursor loader that runs one resolver query with a null projection, so all columns come back;
 * selection, arguments and sort order are fixed at construction and reused on every load.
 */
package app.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import loaderbase.UriCursorLoader;

public class QueryLoader extends UriCursorLoader {
	public final Uri uri;
	public final String[] projection;
	public final String selection;
	public final String[] selectionArgs;
	public final String sortOrder;

	public QueryLoader(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder, Uri... observedUris) {
		// Observed URIs go to the base loader separately from the queried uri, so the two may
		// differ.
		super(context, observedUris);
		this.uri = uri;
		this.projection = null;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
	}

	@Override
	public final Cursor loadInBackground() {
		return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}

}
