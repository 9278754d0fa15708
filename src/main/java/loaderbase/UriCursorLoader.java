package loaderbase;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.loader.ContextLoader;

/**
 * A ContextLoader of a Cursor; a replaced or dropped cursor is closed.
 */
public abstract class UriCursorLoader extends ContextLoader {

	public UriCursorLoader(final Context context, final Uri[] observedUris) {
		super(context, observedUris);
	}

	@Override
	public abstract Cursor loadInBackground();

	@Override
	public void releaseResult(final Object data) {
		if (null != data && !((Cursor) data).isClosed()) {
			((Cursor) data).close();
		}
	}
}
