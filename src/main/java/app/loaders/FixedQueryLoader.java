/*
 * Queries time records with the caller's selection and ordering, and passes time record, tag and
 * note URIs as the base loader's observed URIs.
 */
package app.loaders;

import android.content.Context;

import app.meldaro.db.NoteContract;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

public final class FixedQueryLoader extends QueryLoader {

	public FixedQueryLoader(Context context, String selection, String[] selectionArgs, String sortOrder) {
		super(context, TimeRecordContract.CONTENT_URI, selection, selectionArgs, sortOrder, 
				TimeRecordContract.CONTENT_URI,
				TagContract.CONTENT_URI,
				NoteContract.CONTENT_URI
				);
	}

}
