/*
 * Content provider for quick-start widget configuration rows in the "quick_start_widget" table of
 * its own database file. A UriMatcher maps the bare path to the whole table and
 * "quick_start_widget/<segment>" to the row whose _id equals that segment. Insert accepts only the
 * bare path. Delete and update on a single row prefix an escaped _id test to the caller's
 * selection. Every write notifies observers; insert notifies the new row's contract URI rather
 * than the URI it received.
 */
package com.rk.meldaro.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;

import app.meldaro.db.QuickStartWidgetContract;
import app.meldaro.db.WidgetStatisticsDatabaseHelper;

public class WidgetConfigurationProvider extends ContentProvider {

	public static final int QUICK_START_WIDGET = 1;
	public static final int QUICK_START_WIDGET_ID = 2;

	public static final UriMatcher widgetUriMatcher;
	static {
		// -1 is UriMatcher.NO_MATCH, so unknown URIs fall to the default branches and throw
		// IllegalArgumentException.
		widgetUriMatcher = new UriMatcher(-1);
		widgetUriMatcher.addURI(
				"com.rk.meldaro.widgetconfigurationprovider",
				"quick_start_widget", QUICK_START_WIDGET);
		widgetUriMatcher.addURI(
				"com.rk.meldaro.widgetconfigurationprovider",
				"quick_start_widget/*", QUICK_START_WIDGET_ID);
	}

	/**
	 * Every public column maps to itself; with this map set, the query builder expands a null
	 * projection to these columns and rejects names not listed.
	 */
	public static final LinkedHashMap widgetProjectionMap;
	static {
		widgetProjectionMap = new LinkedHashMap();

		widgetProjectionMap.put("_id", "_id");
		widgetProjectionMap.put("widget_id", "widget_id");
		widgetProjectionMap.put("description", "description");
		widgetProjectionMap.put("tag", "tag");
		widgetProjectionMap.put("icon", "icon");
		widgetProjectionMap.put("title", "title");
		widgetProjectionMap.put("back", "back");
		widgetProjectionMap.put("alpha", "alpha");
	}

	public WidgetStatisticsDatabaseHelper widgetDbHelper;

	@Override
	public final boolean onCreate() {

		widgetDbHelper = new WidgetStatisticsDatabaseHelper(getContext(),
				"tmwidgetconfigurationprovider.db", null,
				2,
				0);
		// Returning true reports a successful start; each operation obtains its database from the
		// helper created above.
		return true;
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {

		int deleted = 0;

		SQLiteDatabase db = widgetDbHelper.getWritableDatabase();

		try {
			db.beginTransaction();

			switch (widgetUriMatcher.match(uri)) {
				case QUICK_START_WIDGET:
					deleted = db.delete(
							"quick_start_widget",
							selection,
							selectionArgs);
					break;
				case QUICK_START_WIDGET_ID:
					// For "quick_start_widget/7" with selection "tag=?" the clause becomes
					// "_id='7' AND (tag=?)", and selectionArgs still bind the caller's
					// placeholders.
					String segment = uri.getPathSegments().get(1);
					String whereClause = "_id=" + DatabaseUtils.sqlEscapeString(segment)
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : "");
					deleted = db.delete(
							"quick_start_widget",
							whereClause,
							selectionArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// Reached only if the switch did not throw; an unknown URI skips it, so endTransaction
			// rolls back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);

		return deleted;
	}

	@Override
	public final String getType(Uri uri) {
		return null;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		long inserted = -1L;
		SQLiteDatabase db = widgetDbHelper.getWritableDatabase();

		db.beginTransaction();

		try {
			// A copy leaves the caller's values untouched and turns null into an empty set; the
			// "widget_id" null-column hack below lets an empty set still insert a row.
			ContentValues cv = values != null ? new ContentValues(values)
					: new ContentValues();

			switch (widgetUriMatcher.match(uri)) {
				case QUICK_START_WIDGET:
					inserted = db.insert(
							"quick_start_widget",
							"widget_id",
							cv);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// db.insert returns -1 on failure; throwing before setTransactionSuccessful makes
			// endTransaction roll back.
			if (inserted > 0L) {
				Uri inserteduri = ContentUris.withAppendedId(
						QuickStartWidgetContract.CONTENT_URI, inserted);

				getContext().getContentResolver().notifyChange(inserteduri, null);
				db.setTransactionSuccessful();

				return inserteduri;
			}
			else {
				throw new SQLException("Failed to insert row: " + uri);
			}

		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		switch (widgetUriMatcher.match(uri)) {
			case QUICK_START_WIDGET:
				queryBuilder.setTables("quick_start_widget");
				queryBuilder.setProjectionMap(widgetProjectionMap);
				break;
			case QUICK_START_WIDGET_ID:
				queryBuilder.setTables("quick_start_widget");
				queryBuilder.setProjectionMap(widgetProjectionMap);
				// The builder ANDs this row restriction with any selection the caller passes.
				queryBuilder.appendWhere("_id="
						+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// An empty sort order becomes null, so no ORDER BY clause is added.
		String orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;
		SQLiteDatabase db = widgetDbHelper.getReadableDatabase();

		db.beginTransaction();

		try {
			Cursor cursor = queryBuilder.query(db, projection,
					selection,
					selectionArgs,
					null,
					null,
					orderBy);
			cursor.setNotificationUri(getContext().getContentResolver(),
					uri);
			return cursor;
		} finally {
			// The transaction spans only the query call and ends before the caller reads the
			// returned cursor.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

	} // end query

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		SQLiteDatabase db = widgetDbHelper.getWritableDatabase();
		int update = 0;

		switch (widgetUriMatcher.match(uri)) {
			case QUICK_START_WIDGET:
				// The bare path applies the caller's selection unchanged; a null selection updates
				// every row.
				break;
			case QUICK_START_WIDGET_ID:
				String segment = uri.getPathSegments().get(1);
				String whereClause = "_id=" + DatabaseUtils.sqlEscapeString(segment)
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : "");
				selection = whereClause;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Unlike delete and insert, the update runs without an explicit transaction.
		update = db.update("quick_start_widget", values,
				selection,
				selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return update;
	}
}
