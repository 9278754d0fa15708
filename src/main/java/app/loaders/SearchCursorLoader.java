/*
 * Builds suggestion cursors for a search box: mode 0 lists time records, mode 1 short descriptions
 * and any other mode tags. With no query each mode returns its newest rows. With a query, '*'
 * becomes the SQL wildcard '%' and a trailing '%' is added, making a prefix match; if that fills
 * fewer rows than the limit and the query has no leading wildcard, a second query fills the
 * remaining slots with substring matches that are not prefix matches, merged after the first.
 */
package app.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;

import app.backup2.TimeRecordUtils;
import app.meldaro.db.ShortDescriptionContract;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;
import loaderbase.UriCursorLoader;

public final class SearchCursorLoader extends UriCursorLoader {

	/**
	 * Set by the caller before a load; null or empty selects the unfiltered default list.
	 */
	public CharSequence query;
	public final int mode;
	
	public SearchCursorLoader(Context context, Uri[] observedUris, int mode) {
		super(context, observedUris);
		this.mode = mode;
	}

	@Override
	public final Cursor loadInBackground() {
		switch (mode) {
			case 0: return loadPeriodsList(context);
			case 1: return loadBookmarksList(context);
			default: return loadTagsList(context);
		}
	}
	
	private Cursor loadPeriodsList(Context context) {
		// Unlike the fixed 15 for tags and bookmarks, this limit comes from preferences and is
		// appended to the sort clause as LIMIT.
		final int LIMIT = android.support.v4.media.session.AppPreferences.suggestionCount(context);

		Cursor c = null;

		if (TextUtils.isEmpty(query)) {
			c = resolver.query(TimeRecordContract.WIDGET_URI,
					null, "duration IS NOT NULL", null,
					"s_date DESC, e_date DESC LIMIT " + LIMIT);

		} else {
			// Example: "wo*k" becomes "wo%k%", matching values that start with wo and later
			// contain k.
			String query = this.query.toString().replace("*", "%");
			if (!query.endsWith("%")) query += "%";
			String[] selectionArgs = new String[] { query, query };

			c = resolver.query(TimeRecordContract.WIDGET_URI,
					null, "duration IS NOT NULL AND (s_descr LIKE ? OR tag.name LIKE ?)",
					selectionArgs, "s_date DESC, e_date DESC LIMIT " + LIMIT);
			// The number of prefix matches decides how many slots remain for the second query.
			int count = c.getCount();

			if (count < LIMIT) {
				// With a leading wildcard the first query already matches anywhere, so a second
				// pass could add nothing new.
				if (!query.startsWith("%")) { // room for more results AND query has no leading wildcard
					// Example: for "ab%" the second query keeps rows where neither column starts
					// with ab but one contains ab, the exact complement of the first query, so no
					// row appears twice.
					selectionArgs = new String[]{query, query, "%" + query, "%" + query};
					Cursor c2 = resolver.query(
							TimeRecordContract.WIDGET_URI, null,
							"duration IS NOT NULL AND (s_descr NOT LIKE ? AND tag.name NOT LIKE ?) AND (s_descr LIKE ? OR tag.name LIKE ?)",
							selectionArgs, "s_date DESC, e_date DESC LIMIT " + (LIMIT - count));

					if (c2.getCount() > 0) { // append potentially interesting results else close query
						// MergeCursor lists prefix matches first, then substring matches; closing
						// the merged cursor closes both.
						c = new MergeCursor(new Cursor[]{c, c2});
					} else {
						c2.close();
					}
				}
			}
		}

		return c;
	
	}

	/**
	 * Same two-pass scheme against tags, matching only the name column, with a fixed limit of 15
	 * ordered by last_date.
	 */
	private Cursor loadTagsList(Context context) {
		Cursor c = null;

		if (TextUtils.isEmpty(query)) {
			c = resolver.query(TagContract.CONTENT_URI,
					null, null, null,
					"last_date DESC LIMIT 15");

		} else {
			String query = this.query.toString().replace("*", "%");
			if (!query.endsWith("%")) query += "%";
			String[] selectionArgs = new String[] { query };

			c = resolver.query(TagContract.CONTENT_URI,
					null, "name LIKE ?",
					selectionArgs, "last_date DESC LIMIT 15");
			// Matches the 15 written into the first query's sort clause, so count < LIMIT means
			// that query did not fill the list.
			final int LIMIT = 15;
			int count = c.getCount();

			if (count < LIMIT) {
				if (!query.startsWith("%")) { // room for more results AND query has no leading wildcard
					selectionArgs = new String[]{query, "%" + query};
					Cursor c2 = resolver.query(
							TagContract.CONTENT_URI, null,
							"name NOT LIKE ? AND name LIKE ?", selectionArgs,
							"last_date DESC LIMIT " + (LIMIT - count));

					if (c2.getCount() > 0) { // append potentially interesting results else close query
						c = new MergeCursor(new Cursor[]{c, c2});
					} else {
						c2.close();
					}
				}
			}
		}

		return c;	
	}

	/**
	 * Same scheme for short descriptions, but every query also excludes the localized untitled
	 * name, so that placeholder never appears as a suggestion.
	 */
	private Cursor loadBookmarksList(Context context) {
		Cursor c = null;
		String ignoredValue = TimeRecordUtils.getUntitledName(context.getResources());

		if (TextUtils.isEmpty(query)) { // default query
			String selection = "description != ?";
			String[] selectionArgs = new String[] { ignoredValue };
			c = resolver.query(ShortDescriptionContract.CONTENT_URI, 
					null, selection, selectionArgs, "last_date DESC LIMIT 15");

		} else {
			String query = this.query.toString().replace("*", "%");
			if (!query.endsWith("%")) query += "%";
			String[] selectionArgs = new String[] { query, ignoredValue };

			// primary query
			c = resolver.query(
					ShortDescriptionContract.CONTENT_URI, null,
					"description LIKE ? AND description != ?", selectionArgs,
					"last_date DESC LIMIT 15");
			final int LIMIT = 15;
			int count = c.getCount();

			if (count < LIMIT) {
				if (!query.startsWith("%")) { // room for more results AND query has no leading wildcard
					// Order follows the placeholders: the NOT LIKE prefix, the substring pattern,
					// then the excluded untitled name.
					selectionArgs = new String[]{query,	"%" + query, ignoredValue};
					Cursor c2 = resolver.query(
							ShortDescriptionContract.CONTENT_URI, null,
							"description NOT LIKE ? AND description LIKE ? AND description != ?",
							selectionArgs, "last_date DESC LIMIT " + (LIMIT - count));

					if (c2.getCount() > 0) { // append potentially interesting results else close query
						c = new MergeCursor(new Cursor[]{c, c2});
					} else {
						c2.close();
					}
				}
			}
		}

		return c;
	}

}
