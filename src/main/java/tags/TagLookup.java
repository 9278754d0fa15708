package tags;

import android.content.ContentResolver;
import android.database.Cursor;

import app.meldaro.db.TagContract;

/**
 * Tag look-ups for the tag editor.
 */
public final class TagLookup {

	private TagLookup() {
	}

	/**
	 * @param excludedId the id of a tag to leave out (the one being edited), or -1
	 * @return the id of another tag named name, or -1 if there is none
	 */
	public static long findTagId(ContentResolver resolver, long excludedId, String name) {
		long id = -1L;
		final Cursor cursor = resolver.query(TagContract.CONTENT_URI, new String[] {"_id"}, "name = ? AND _id != ?",
				new String[] {name, Long.toString(excludedId)}, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return id;
	}
}
