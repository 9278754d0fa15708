/*
 * Content provider for statistics definitions and their data criteria, two tables in a separate
 * database file. A criteria row points to its statistic through statistics_id, and a query joins
 * the two tables. Each result row is one statistic paired with one of its criteria, or with nulls
 * when it has none. Insert and delete accept both tables, and delete also takes single rows by
 * numeric id. Query and update accept only the bare "statistics" path. Each write runs in its own
 * transaction and then notifies observers.
 */
package com.rk.meldaro.data.statistics;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;

import app.meldaro.db.WidgetStatisticsDatabaseHelper;

public class StatisticsDataProvider extends ContentProvider {

	/**
	 * Match codes: 1 and 3 address whole tables, 2 and 4 a single row by numeric id.
	 */
	public static final int STATISTICS = 1;
	public static final int STATISTIC_ID = 2;

	public static final int SELECTION_CRITERIA = 3;
	public static final int SELECTION_CRITERIA_ID = 4;

	public static final UriMatcher statisticsUriMatcher;

	/*
	 * statistics._id AS _id, type, name, created, period, num_days, start, end,
	 * main_color, statistics_data_criteria._id AS criteria_id, description,
	 * tag, statistics_data_criteria.color AS criteria_color
	 */
	public static final LinkedHashMap statisticsProjectionMap;

	public WidgetStatisticsDatabaseHelper statisticsDbHelper;

	static {
		statisticsUriMatcher = new UriMatcher(-1);
		statisticsUriMatcher.addURI(
				"com.rk.meldaro.StatisticsData",
				"statistics", STATISTICS);
		statisticsUriMatcher.addURI(
				"com.rk.meldaro.StatisticsData",
				"statistics/#", STATISTIC_ID);

		statisticsUriMatcher.addURI(
				"com.rk.meldaro.StatisticsData",

				"statistics_data_criteria", SELECTION_CRITERIA);
		statisticsUriMatcher.addURI(
				"com.rk.meldaro.StatisticsData",
				"statistics_data_criteria/#",
				SELECTION_CRITERIA_ID);

		statisticsProjectionMap = new LinkedHashMap();

		// _id and color exist in both joined tables, so they are qualified and aliased: the
		// statistic keeps _id, and the criterion's values come out as criteria_id and
		// criteria_color.
		statisticsProjectionMap.put("_id", "statistics._id AS _id");
		statisticsProjectionMap.put("type", "type");
		statisticsProjectionMap.put("name", "name");
		statisticsProjectionMap.put("created", "created");
		statisticsProjectionMap.put("period", "period");
		statisticsProjectionMap.put("start", "start");
		statisticsProjectionMap.put("end", "end");
		statisticsProjectionMap.put("main_color", "main_color");
		statisticsProjectionMap
				.put("criteria_id",
						"statistics_data_criteria._id AS criteria_id");
		statisticsProjectionMap.put("description", "description");
		statisticsProjectionMap.put("tag", "tag");
		statisticsProjectionMap.put("criteria_color",
				"statistics_data_criteria.color AS criteria_color");
		statisticsProjectionMap.put("num_days", "num_days");
		statisticsProjectionMap.put("display_order", "display_order");

	}

	@Override
	public final boolean onCreate() {
		// Statistics use their own database file, separate from the widget configuration
		// provider's.
		statisticsDbHelper = new WidgetStatisticsDatabaseHelper(getContext(),
				"timemeterstatistics.db", null,
				5,
				1);

		return true;
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = 0;
		SQLiteDatabase db = statisticsDbHelper.getWritableDatabase();

		final ContentResolver resolver = getContext().getContentResolver();

		try {
			db.beginTransaction();

			switch (statisticsUriMatcher.match(uri)) {
				case STATISTICS:
					deleted = db.delete(
							"statistics", selection, selectionArgs);

					break;
				case STATISTIC_ID:
					// Path segment 1 is the numeric id, bound as an argument; the caller's
					// selection is ignored for single-row deletes.
					deleted = db.delete(
							"statistics", "_id = ?",
							new String[]{uri.getPathSegments().get(1)});
					break;
				case SELECTION_CRITERIA:
					deleted = db.delete(
							"statistics_data_criteria", selection, selectionArgs);
					break;
				case SELECTION_CRITERIA_ID:
					deleted = db.delete(
							"statistics_data_criteria", "_id = ?",
							new String[]{uri.getPathSegments().get(1)});
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Observers are notified even when no row was deleted.
		resolver.notifyChange(uri, null);
		return deleted;
	}

	@Override
	public final String getType(Uri uri) {
		return null;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		Uri txnUri = null;
		SQLiteDatabase db = statisticsDbHelper.getWritableDatabase();
		final ContentResolver resolver = getContext().getContentResolver();

		long txnId = -1L;

		switch (statisticsUriMatcher.match(uri)) {
			case STATISTICS:
				try {
					db.beginTransaction();

					// "type" is the null-column hack, so an empty values set still inserts a row.
					txnId = db.insert(
							"statistics", "type", values);

					// The transaction commits even when insert returned -1, but nothing was
					// written then, and the failure surfaces as the SQLException below.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				if (txnId > 0L) {
					// The id is appended to the URI received, so "…/statistics" with new row 12
					// gives "…/statistics/12", which STATISTIC_ID matches for later deletes.
					txnUri = ContentUris.withAppendedId(uri, txnId);
					resolver.notifyChange(txnUri, null);
					return txnUri;
				} else {
					throw new SQLException("Failed to insert row into " + uri
							+ " : " + values);
				}
			case SELECTION_CRITERIA:
				try {
					db.beginTransaction();

					txnId = db.insert(
							"statistics_data_criteria", "statistics_id", values);

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				if (txnId > 0L) {
					txnUri = ContentUris.withAppendedId(uri, txnId);
					resolver.notifyChange(txnUri, null);
					return txnUri;
				} else {
					throw new SQLException("Failed to insert row into " + uri
							+ " : " + values);
				}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (statisticsUriMatcher.match(uri)) {
			case STATISTICS:
				// The LEFT OUTER JOIN keeps statistics that have no criteria; a statistic with
				// three criteria yields three rows.
				String joinTable = "statistics LEFT OUTER JOIN statistics_data_criteria on (statistics._id = statistics_data_criteria.statistics_id)";
				qb.setTables(joinTable);
				qb.setProjectionMap(statisticsProjectionMap);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The default order keeps all rows of one statistic together: for a statistic with _id 5
		// whose criteria have ids 9 and 3, the rows come out as (5,3) then (5,9).
		String orderBy = TextUtils.isEmpty(sortOrder) ? "display_order ASC, "
				+ "statistics._id ASC, "
				+ "statistics_data_criteria._id ASC" : sortOrder;

		SQLiteDatabase db;
		try {
			// If opening read-only throws SQLiteException, a writable open is tried; a second
			// failure propagates to the caller.
			db = statisticsDbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			Log.w("StatisticsDataProvider",
					"Get Readable DB failed, trying to use Get Writable DB");
			db = statisticsDbHelper.getWritableDatabase();
		}

		Cursor c = qb.query(db, projection, selection, selectionArgs,
				null,
				null,
				orderBy);

		// The platform registers this URI together with its descendants, so inserts notified on
		// "…/statistics/12" also reach cursors from "…/statistics".
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		int updated = 0;
		SQLiteDatabase db = statisticsDbHelper.getWritableDatabase();
		final ContentResolver resolver = getContext().getContentResolver();

		switch (statisticsUriMatcher.match(uri)) {
			case STATISTICS:
				try {
					db.beginTransaction();

					// Rows are chosen only by the caller's selection; criteria rows cannot be
					// updated through this provider.
					updated = db.update(
							"statistics", values, selection, selectionArgs);

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		resolver.notifyChange(uri, null);
		return updated;
	}

}
