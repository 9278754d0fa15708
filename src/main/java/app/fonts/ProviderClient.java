/*
 * Holds an unstable ContentProviderClient for one authority and runs a single-placeholder
 * selection query through it; each kind value takes the same path. The client is acquired in the
 * constructor and can be null, so both query and release check it first.
 */
package app.fonts;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

public final class ProviderClient {

    public final ContentProviderClient client;
	public final int kind;

	public ProviderClient(Context context, Uri authority, int kind) {
		this.kind = kind;
		switch (kind) {
			case 1: client = context.getContentResolver().acquireUnstableContentProviderClient(authority);
				break;
			default: client = context.getContentResolver().acquireUnstableContentProviderClient(authority);
		}
    }

	public final void release() {
		switch (kind) {
			case 0:
				if (client != null) {
					client.release();
				}
				break;
			default:
				if (client != null) {
					client.release();
				}
		}
    }

	public final Cursor queryProvider(Uri uri, String[] projection, String[] selectionArgs) {
		// Stays null when no client was acquired or the remote call fails; the RemoteException is
		// logged here, not rethrown.
		Cursor cursor = null;
		switch (kind) {
			case 0:
				if (client != null) {
					try {
						// selectionArgs must supply exactly one value for the single ?
						// placeholder; sort order and cancellation signal are passed as null.
						cursor = client.query(uri, projection, "query = ?", selectionArgs, null, null);
					} catch (RemoteException e) {
						Log.w("FontsProvider", "Unable to query the content provider", e);
					}
				}
				break;
			default:
				if (client != null) {
					try {
						cursor = client.query(uri, projection, "query = ?", selectionArgs, null, null);
					} catch (RemoteException e) {
						Log.w("FontsProvider", "Unable to query the content provider", e);
					}
				}
		}
        return cursor;
    }

}
