/*
 * Serves time records, tags, notes, short descriptions and notifications from one SQLite database
 * through Android's ContentProvider interface. Each query, insert, update, delete and bulkInsert
 * call runs the URI through uriMatcher and switches on the code to choose tables, projection,
 * grouping and SQL. Record writes pass their values through upsertTag first, which turns a tag
 * name into a tag row id inside the same transaction as the record write. Dates are stored as text
 * and come back as epoch milliseconds through strftime. Writes notify the content resolver so that
 * cursors watching the changed URI reload.
 */
package com.rk.meldaro.data;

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
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.meldaro.db.TagContract;
import app.meldaro.db.MeldaRoDatabaseHelper;
import app.meldaro.db.TimeRecordContract;

import app.backup2.TimeRecordUtils;

public class TimeRecordsProvider extends ContentProvider {

    private static final String AUTHORITY = "com.rk.meldaro.TimeRecords";

    // URI match codes.
    private static final int TIME_RECORD = 1;
    private static final int TIME_RECORD_ID = 2;
    private static final int TAG = 3;
    private static final int DESCRIPTION = 4;
    private static final int NOTE = 5;
    private static final int NOTE_ID = 6;
    private static final int NOTIFICATION = 7;
    private static final int NOTIFICATION_ID = 8;
    private static final int ALL_DURATION_SUM = 9;
    private static final int TIME_RECORD_RESTORE = 10;
    private static final int TAGS_DURATION_SUMS = 11;
    private static final int WITH_NOTE_COUNT = 12;
    private static final int RUNNING_RECORD = 13;
    private static final int STOP_TIME_RECORD_ID = 14;
    private static final int ACTIVE_NOTE = 15;
    private static final int ALL_RECORD_DESCRIPTION_DURATION_SUMS = 16;
    private static final int OLDEST_NEWEST_DATES = 17;
    private static final int MIN_MAX_BY_ID = 18;
    private static final int ALL_RECORD_SUMS = 19;
    private static final int ALL_TAGS_DURATION_SUM = 20;
    private static final int TAG_ID = 21;
    private static final int UPDATE_RECORD_TAG = 22;
    private static final int ALL_COLORS_ID = 23;
    private static final int ALL_TAGS_DURATION_SUM_HAVING = 24;
    private static final int ALL_DESCRIPTION_DURATION_SUMS = 25;
    private static final int ALL_DESCRIPTION_DURATION_SUMS_HAVING = 26;
    private static final int TIME_RECORD_RESTORE_UPDATE_FIRST = 27;
    private static final int PAUSED_RECORD = 28;

    /**
     * Public event URI and flag shared with other classes; nothing in this provider reads or
     * writes them.
     */
    public static final Uri upgradeStateUri = Uri.parse("event://" + AUTHORITY + "/db/upgrade/state");

    public static final AtomicBoolean upgrading = new AtomicBoolean(false);

    public static final String LOG_TAG = TimeRecordsProvider.class.getSimpleName();
    /**
     * upsertTag reads this projection by position: index 0 is the tag id and index 1 is last_date.
     */
    public static final String[] tagProjection = new String[] {"_id", "last_date"};
    /**
     * Built by activeCondition: selects records that have an end date but no duration. The
     * RUNNING_RECORD update uses it to copy a new description and tag onto every such row.
     */
    public static final String runningWhere = activeCondition("time_record");

    /**
     * Created in onCreate; every CRUD method assumes it is already set.
     */
    public MeldaRoDatabaseHelper dbHelper;

    /**
     * Tables for the running-record query. The subquery has no GROUP BY, so it returns exactly one
     * row: total_paused_duration, the summed end-minus-start seconds of all rows meeting
     * activeCondition, times 1000. Joining that single row without an ON clause attaches the same
     * total to every record row. For example, two such rows of 30 s and 45 s give 75000.
     */
    public static final String pausedJoinTable = "time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id) " +
            "LEFT OUTER JOIN  (SELECT 1000 * SUM(strftime('%s', t2.e_date) - strftime('%s', t2.s_date)) AS total_paused_duration" +
            " FROM time_record t2 WHERE " + activeCondition("t2") + ")";

    /**
     * Aggregate columns for per-tag summaries. The tag columns are safe to select plainly because
     * both queries that use this projection group by tag._id. First and last activity are
     * converted from stored text dates to epoch milliseconds.
     */
    public static final String[] tagSummaryProjection = {
            "tag._id",
            "tag.name",
            "tag.descr",
            "tag.back_color",
            "tag.fore_color",
            "tag.rate",
            "SUM(duration) AS as_duration_sum",
            "MIN(duration) AS as_duration_min",
            "MAX(duration) AS as_duration_max",
            "AVG(duration) AS as_duration_avg",
            "(strftime('%s', MIN(s_date)) * 1000) AS as_first_activity",
            "(strftime('%s', MAX(e_date)) * 1000) AS as_last_activity",
    };

    /**
     * Same aggregates as tagSummaryProjection, keyed by short description instead of tag. Both
     * description summary queries group by time_record.s_descr.
     */
    public static final String[] descriptionSummaryProjection = {
            "time_record.s_descr",
            "SUM(duration) AS as_duration_sum",
            "MIN(duration) AS as_duration_min",
            "MAX(duration) AS as_duration_max",
            "AVG(duration) AS as_duration_avg",
            "(strftime('%s', MIN(s_date)) * 1000) AS as_first_activity",
            "(strftime('%s', MAX(e_date)) * 1000) AS as_last_activity",
    };

    /**
     * Maps each path pattern to one of the codes above. '#' matches a single numeric segment, so
     * "time_record/widget" and "time_record/7" resolve to different codes. Both
     * "time_record/active" and "time_record/active/#" give RUNNING_RECORD. The update branch reads
     * the id from the third path segment, so updates must use the /# form.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Record tables.
        uriMatcher.addURI(AUTHORITY, "time_record", TIME_RECORD);
        uriMatcher.addURI(AUTHORITY, "time_record/widget", ALL_RECORD_DESCRIPTION_DURATION_SUMS);
        uriMatcher.addURI(AUTHORITY, "time_record/#", TIME_RECORD_ID);
        uriMatcher.addURI(AUTHORITY, "time_record/duration_sum", ALL_DURATION_SUM);
        uriMatcher.addURI(AUTHORITY, "time_record/min_max_by_id/#", MIN_MAX_BY_ID);
        uriMatcher.addURI(AUTHORITY, "time_record/restore_record", TIME_RECORD_RESTORE);
        uriMatcher.addURI(AUTHORITY, "time_record/restore_record_update_first", TIME_RECORD_RESTORE_UPDATE_FIRST);
        uriMatcher.addURI(AUTHORITY, "time_record/all_tags_duration_sums", ALL_TAGS_DURATION_SUM);
        uriMatcher.addURI(AUTHORITY, "time_record/all_tags_duration_sums_having", ALL_TAGS_DURATION_SUM_HAVING);
        uriMatcher.addURI(AUTHORITY, "time_record/descriptions_sums", ALL_DESCRIPTION_DURATION_SUMS);
        uriMatcher.addURI(AUTHORITY, "time_record/descriptions_sums_having", ALL_DESCRIPTION_DURATION_SUMS_HAVING);
        uriMatcher.addURI(AUTHORITY, "time_record/tags_duration_sums", TAGS_DURATION_SUMS);
        uriMatcher.addURI(AUTHORITY, "time_record/with_note_count", WITH_NOTE_COUNT);
        uriMatcher.addURI(AUTHORITY, "time_record/active", RUNNING_RECORD);
        uriMatcher.addURI(AUTHORITY, "time_record/active/#", RUNNING_RECORD);
        uriMatcher.addURI(AUTHORITY, "time_record/update_tag", UPDATE_RECORD_TAG);
        uriMatcher.addURI(AUTHORITY, "time_record/oldest_newest_dates", OLDEST_NEWEST_DATES);
        uriMatcher.addURI(AUTHORITY, "time_record/paused", PAUSED_RECORD);

        // Tag tables.
        uriMatcher.addURI(AUTHORITY, "tag", TAG);
        uriMatcher.addURI(AUTHORITY, "tag/#", TAG_ID);
        uriMatcher.addURI(AUTHORITY, "tag/colors", ALL_COLORS_ID);

        // Other tables.
        uriMatcher.addURI(AUTHORITY, "short_description", DESCRIPTION);
        uriMatcher.addURI(AUTHORITY, "note", NOTE);
        uriMatcher.addURI(AUTHORITY, "note/#", NOTE_ID);
        uriMatcher.addURI(AUTHORITY, "notification", NOTIFICATION);
        uriMatcher.addURI(AUTHORITY, "notification/#", NOTIFICATION_ID);

        // Stop.
        uriMatcher.addURI(AUTHORITY, "time_record/stop/#", STOP_TIME_RECORD_ID);
        // Note active.
        uriMatcher.addURI(AUTHORITY, "note/active", ACTIVE_NOTE);
        // Sums.
        uriMatcher.addURI(AUTHORITY, "time_record/sums", ALL_RECORD_SUMS);
    }

    // Record fields.
    public static final LinkedHashMap<String, String> recordProjectionMap;
    static {
        // Keys are the column names callers may ask for; values are the SQL that produces them.
        // Because a LinkedHashMap keeps insertion order, a null projection returns the columns in
        // this order. Ambiguous names are qualified by table, and tag comes back as the tag name
        // rather than the stored id.
        recordProjectionMap = new LinkedHashMap<String, String>();
        recordProjectionMap.put("_id", "time_record._id AS _id");
        recordProjectionMap.put("s_descr", "s_descr");
        recordProjectionMap.put("l_descr", "l_descr");
        recordProjectionMap.put("tag", "tag.name AS tag");
        // Each date is returned as epoch milliseconds: strftime('%s') gives whole seconds, so a
        // value of 1000 s becomes 1000000.
        recordProjectionMap.put("s_date", "(strftime('%s', s_date) * 1000) AS s_date");
        recordProjectionMap.put("e_date", "(strftime('%s', e_date) * 1000) AS e_date");
        recordProjectionMap.put("duration", "duration");
        recordProjectionMap.put("back_color", "tag.back_color AS back_color");
        recordProjectionMap.put("uid", "uid");
    }

    public static final LinkedHashMap<String, String> recordSumProjectionMap;

    static {
        // Starts from a copy of the record map and overrides only the two dates with MAX. In each
        // description-and-tag group, the dates reported are the latest start and the latest end.
        recordSumProjectionMap = new LinkedHashMap<String, String>(recordProjectionMap);
        recordSumProjectionMap.put("s_date", "MAX(strftime('%s', s_date) * 1000) AS s_date");
        recordSumProjectionMap.put("e_date", "MAX(strftime('%s', e_date) * 1000) AS e_date");
    }

    public static final LinkedHashMap<String, String> noteCountProjectionMap;
    static {
        // The key is the literal aggregate text, so a caller must request the column as
        // "COUNT(note._id)" to receive the per-record note count.
        noteCountProjectionMap = new LinkedHashMap<String, String>();
        noteCountProjectionMap.putAll(recordProjectionMap);
                noteCountProjectionMap.put("COUNT(note._id)",
                        "COUNT(note._id)");
    }

    public static final LinkedHashMap<String, String> pausedProjectionMap;
    static {
        // Adds the total that pausedJoinTable computes to the record columns.
        pausedProjectionMap = new LinkedHashMap<String, String>();
        pausedProjectionMap.putAll(recordProjectionMap);
        pausedProjectionMap.put("total_paused_duration",
                "total_paused_duration");
    }

    public static final LinkedHashMap<String, String> notificationProjectionMap;
    static {
        // Only created is rewritten, to epoch milliseconds; the other columns pass through
        // unchanged.
        notificationProjectionMap = new LinkedHashMap<String, String>();
        notificationProjectionMap.put("_id", "_id");
        notificationProjectionMap.put("record_id", "record_id");
        notificationProjectionMap.put("in_duration", "in_duration");
        notificationProjectionMap.put("created", "(strftime('%s', created) * 1000) AS created");
        notificationProjectionMap.put("repeat", "repeat");
    }

    /**
     * Replaces the tag name under "tag" in values with the matching tag row id, creating the tag
     * if needed, and keeps the tag's last_date current. It returns true only when the tag table
     * was written, and callers use that to decide whether to notify TagContract.CONTENT_URI. It
     * must run on the same db and inside the same transaction as the record write that consumes
     * values.
     */
    public static boolean upsertTag(final SQLiteDatabase db, final ContentValues values, boolean updateLastDate) {
        final String tag = values.getAsString("tag");
        // A missing key or a null value leaves values untouched. An empty string becomes a null
        // tag, so the record is stored without one. Neither case writes the tag table.
        if (TextUtils.isEmpty(tag)) {
            if (null != tag) {
                values.put("tag", (Long) null);
            }
            return false;
        }

        final Cursor cursor = db.query("tag", tagProjection, "name = ?", new String[]{tag}, null, null, null);

        long tagId = -1;
        String tagLastDate = null;
        if (cursor.moveToFirst()) {
            tagId = cursor.getLong(0);
            tagLastDate = cursor.getString(1);
        }
        cursor.close();

        // With updateLastDate false, or with no s_date in values, the tag's last_date is set to
        // the current time.
        String what = updateLastDate ? values.getAsString("s_date") : null;
        if (what == null) {
            // Now is used for a missing s_date.
            what = TimeRecordUtils.getStorageDateFormat().format(new Date());
        } else {
            // Dates are compared as strings, so the ordering depends on the storage format sorting
            // in date order. If the tag already records a later date than this record's start,
            // only the id is filled in and last_date keeps the later value.
            if (tagLastDate != null) {
                final int delta = tagLastDate.compareTo(what);
                if (delta > 0) {
                    values.put("tag", tagId);
                    return false;
                }
            }
        }

        // An id of -1 means no tag with this name exists, so a new row is created with its
        // last_date. Otherwise only last_date is moved forward.
        if (-1 == tagId) {
            final ContentValues cv = new ContentValues(2);
            cv.put("name", tag);
            cv.put("last_date", what);
            tagId = db.insert("tag", "name", cv);
        } else {
            final ContentValues cv = new ContentValues(1);
            cv.put("last_date", what);
            db.update("tag", cv, "_id = " + tagId, null);
        }
        values.put("tag", tagId);

        return true;
    }

    /**
     * Builds a condition on a named table or alias, so the same rule can be used on time_record
     * and on the aliased subquery t2. It matches rows with an end date but no duration.
     */
    public static String activeCondition(final String tableName) {
        return tableName + ".e_date IS NOT NULL AND " + tableName + ".duration IS NULL";
    }

    /**
     * Takes the id from the second path segment and ANDs it with any caller selection. For
     * example, "tag/5" with selection "name = ?" gives "_id = 5 AND (name = ?)". The caller's
     * selectionArgs still bind to the placeholders in the caller's part.
     */
    public static String appendIdSelection(final Uri uri, final String selection) {
        String idSelection = "_id = " + uri.getPathSegments().get(1);
        if (null != selection) {
            idSelection += " AND (" + selection + ")";
        }

        return idSelection;
    }

    public TimeRecordsProvider() {
    }

    @Override
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final ContentResolver cr = getContext().getContentResolver();

        db.beginTransaction();
        int count = 0;
        try {
            switch (uriMatcher.match(uri)) {
                case TIME_RECORD:
                    count = db.delete("time_record", selection, selectionArgs);
                    break;

                case TIME_RECORD_ID:
                    // The id from "time_record/7" is bound as an argument; any caller selection is
                    // ignored for id URIs here.
                    count =
                        db.delete("time_record", "_id = ?", new String[]{uri.getPathSegments().get(1)});
                    break;

                case TAG:
                    count = db.delete("tag", selection, selectionArgs);
                    break;

                case DESCRIPTION:
                    count = db.delete("short_description", selection, selectionArgs);
                    break;

                case NOTE:
                    count = db.delete("note", selection, selectionArgs);
                    break;

                case NOTE_ID:
                    count =
                        db.delete("note", "_id= ?", new String[]{uri.getPathSegments().get(1)});
                    break;

                case NOTIFICATION:
                    count = db.delete("notification", selection, selectionArgs);
                    break;

                case NOTIFICATION_ID:
                    count =
                        db.delete("notification", "_id= ?", new String[]{uri.getPathSegments().get(1)});
                    break;

                // Unlike the other id cases, this one keeps the caller's selection by combining it
                // with the id through appendIdSelection.
                case TAG_ID: {
                    final String where = appendIdSelection(uri, selection);
                    count = db.delete("tag", where, selectionArgs);
                    break;
                }

                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Observers are notified only when at least one row was removed.
        if (count > 0) {
            cr.notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public final String getType(final Uri uri) {
        // Always returns null, so no MIME type is reported for any URI.
        return null;
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final ContentResolver cr = getContext().getContentResolver();

        long rowId;
        Uri insertUri;
        boolean notifyTags = false;
        switch (uriMatcher.match(uri)) {
            // Both codes write a time_record row. The tag lookup or creation and the record insert
            // commit together or not at all. updateLastDate is true, so a new record's start date
            // can move the tag's last_date forward.
            case TIME_RECORD:
            case RUNNING_RECORD:
                db.beginTransaction();
                try {
                    notifyTags = upsertTag(db, values, true);
                    rowId = db.insert("time_record", "s_descr", values);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // The new row's URI, such as "time_record/12", is what gets notified and returned.
                // The tag URI is notified only when upsertTag wrote the tag table.
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                    cr.notifyChange(insertUri, null);

                    if (notifyTags) {
                        cr.notifyChange(TagContract.CONTENT_URI, null);
                    }

                    return insertUri;
                }

                throw new SQLException("Failed to insert row into " + uri + " : " +  values);

            case TAG:
                // insertOrThrow raises SQLiteException itself on a constraint failure, so the
                // throw below is reached only if that call returns without a positive id.
                rowId = db.insertOrThrow("tag", "name", values);
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                    cr.notifyChange(insertUri, null);
                    return insertUri;
                }

                throw new SQLException("Failed to insert row into " + uri + " : " +  values);

            case NOTE:
                // The second argument is the column SQLite sets to NULL when values is empty, so
                // an empty insert still produces a row.
                rowId = db.insert("note", "content", values);
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                    cr.notifyChange(insertUri, null);
                    return insertUri;
                }

                throw new SQLException("Failed to insert row into " + uri + " : " +  values);

            case NOTIFICATION:
                rowId = db.insert("notification", "in_duration", values);
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);
                    cr.notifyChange(insertUri, null);
                    return insertUri;
                }

                throw new SQLException("Failed to insert row into " + uri + " : " +  values);

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Initializes database helper.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public final boolean onCreate() {
        // Passes the provider itself as well as the context to the database helper.
        dbHelper = new MeldaRoDatabaseHelper(this, getContext());
        return true;
    }

    @Override
    public final Cursor query(final Uri uri, final String[] projection, String selection, final String[] selectionArgs, final String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String query = null;
        String groupBy = null;
        String having = null;
        String orderBy = sortOrder;
        String[] select = projection;
        Uri notifyUri = uri;
        String defaultOrder = null;

        final int match = uriMatcher.match(uri);
        switch (match) {
            case TIME_RECORD:
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");
                qb.setProjectionMap(recordProjectionMap);
                defaultOrder = "s_date DESC, e_date DESC";
                break;

            case TIME_RECORD_ID:
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");
                qb.setProjectionMap(recordProjectionMap);
                // The id is taken from the second path segment and written into the WHERE text of
                // the builder.
                qb.appendWhere("time_record._id=" + uri.getPathSegments().get(1));
                break;

            case TAG:
                qb.setTables("tag");
                defaultOrder = "name ASC";
                break;

            case DESCRIPTION:
                qb.setTables("short_description");
                defaultOrder = "description ASC";
                break;

            case NOTE:
                qb.setTables("note");
                defaultOrder = "created DESC";
                break;

            case NOTE_ID:
                qb.setTables("note");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            case NOTIFICATION:
                qb.setTables("notification");
                qb.setProjectionMap(notificationProjectionMap);
                defaultOrder = "(strftime('%s', created) * 1000 + IN_DURATION) ASC";
                break;

            case NOTIFICATION_ID:
                qb.setTables("notification");
                qb.setProjectionMap(notificationProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            // Unlike the other id cases, this one combines the id with the caller's selection
            // instead of using appendIdSelection's result as a separate WHERE.
            case TAG_ID: {
                qb.setTables("tag");
                selection = appendIdSelection(uri, selection);
                defaultOrder = "name ASC";
                break;
            }

            case ALL_DURATION_SUM: {
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");
                // Replaces any caller projection with a single row holding the grand total
                // duration and the earliest start and latest end as epoch milliseconds.
                select = new String[] {
                        "SUM(duration) as total_duration",
                        "(strftime('%s', MIN(s_date)) * 1000) as min_date",
                        "(strftime('%s', MAX(e_date)) * 1000) as max_date",
                };
                break;
            }

            case MIN_MAX_BY_ID: {
                // Raw SQL: the minimum and maximum duration over every finished record sharing the
                // short description and tag of the record whose id is the third path segment.
                // "time_record/min_max_by_id/7" gives id 7. Two null tags count as equal through
                // the extra OR branch, because plain '=' is never true for NULL. Caller projection
                // and selection are not used, and selectionArgs are handed to rawQuery as they
                // stand.
                query = "select MIN(time_record.duration)" +
                        ", MAX(time_record.duration)" +
                        " from time_record" +
                        " join (select * from time_record where time_record._id = " + uri.getPathSegments().get(2) +
                        ") t_record" +
                        " on (time_record.s_descr = t_record.s_descr" +
                        " and (time_record.tag = t_record.tag" +
                        " OR " +
                        " (time_record.tag is null and t_record.tag is null)))" +
                        " where time_record.duration is not null;";
                break;
            }

            case ALL_RECORD_SUMS: {
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");
                // Summary cursors watch the record content URI rather than their own URI, so they
                // refresh when records change.
                notifyUri = TimeRecordContract.CONTENT_URI;
                // One row per description and tag pair with the summed duration. The tag column
                // holds the tag name, not the id.
                select = new String[]{
                        "time_record.s_descr", "tag.name AS tag", "SUM(duration)"
                };
                groupBy = "time_record.s_descr, time_record.tag";
                break;
            }

            case TAGS_DURATION_SUMS: {
                // The record table drives this join, so only tags that have records appear.
                // Untagged records group together under a null tag._id.
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");

                notifyUri = TimeRecordContract.CONTENT_URI;
                select = tagSummaryProjection;
                groupBy = "tag._id";
                defaultOrder = "tag.name";
                break;
            }

            case ALL_TAGS_DURATION_SUM: {
                // The tag table drives this join, so every tag appears, including tags with no
                // records. Their SUM, MIN, MAX and AVG come back NULL.
                qb.setTables("tag LEFT OUTER JOIN time_record on (tag._id = time_record.tag)");

                notifyUri = TimeRecordContract.CONTENT_URI;
                select = tagSummaryProjection;
                groupBy = "tag._id";
                defaultOrder = "tag.name";
                break;
            }

            case ALL_DESCRIPTION_DURATION_SUMS: {
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");

                notifyUri = TimeRecordContract.CONTENT_URI;
                select = descriptionSummaryProjection;
                groupBy = "time_record.s_descr";
                break;
            }

            case ALL_DESCRIPTION_DURATION_SUMS_HAVING: {
                // The caller's selection becomes the HAVING clause, filtering groups by aggregate
                // values. selectionArgs are rejected, so values must be written into the text.
                if (selectionArgs != null) {
                    throw new IllegalArgumentException("Having doesn't support selections args.");
                }

                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");

                notifyUri = TimeRecordContract.CONTENT_URI;
                select = descriptionSummaryProjection;
                groupBy = "time_record.s_descr";
                having = selection;
                selection = null;
                break;
            }

            // Same as ALL_TAGS_DURATION_SUM, with the caller's selection applied as HAVING to the
            // grouped tags; selectionArgs are rejected as above.
            case ALL_TAGS_DURATION_SUM_HAVING: {
                if (selectionArgs != null) {
                    throw new IllegalArgumentException("Having doesn't support selections args.");
                }

                qb.setTables("tag LEFT OUTER JOIN time_record on (tag._id = time_record.tag)");

                notifyUri = TimeRecordContract.CONTENT_URI;
                select = tagSummaryProjection;
                groupBy = "tag._id";
                having = selection;
                selection = null;
                defaultOrder = "tag.name";
                break;
            }

            // Grouping by back_color gives one row per distinct background color, using whatever
            // projection the caller passes.
            case ALL_COLORS_ID: {
                qb.setTables("tag");
                groupBy = "back_color";
                defaultOrder = "back_color ASC";
                break;
            }

            case WITH_NOTE_COUNT: {
                // Joining notes repeats a record once per note. Grouping by record id collapses
                // those rows back to one per record. COUNT skips the NULL note id of records
                // without notes, so they count 0.
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id) " +
                        "LEFT OUTER JOIN note on (time_record._id = note.record_id)");
                qb.setProjectionMap(noteCountProjectionMap);
                groupBy = "time_record._id";
                defaultOrder = "s_date DESC, e_date DESC";
                break;
            }

            case RUNNING_RECORD: {
                qb.setTables(pausedJoinTable);
                qb.setProjectionMap(pausedProjectionMap);
                // Replaces any caller selection. The LIMIT is placed in the order text because
                // SQLiteQueryBuilder.query here has no separate limit argument. The result is at
                // most one row: the unfinished record with the latest start.
                selection = "duration IS NULL";
                defaultOrder = "s_date DESC, e_date ASC LIMIT 1";
                // The requested sort order is ignored.
                orderBy = defaultOrder;

                break;
            }

            case PAUSED_RECORD : {
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");
                qb.setProjectionMap(recordProjectionMap);
                // Rows with an end date but no duration, newest start first.
                qb.appendWhere(activeCondition("time_record"));
                defaultOrder = "s_date DESC, e_date ASC";
                // The requested sort order is ignored.
                orderBy = defaultOrder;
                break;
            }

            case ACTIVE_NOTE: {
                // A LEFT JOIN yields a NULL duration both for notes whose record is unfinished and
                // for notes with no matching record, so the WHERE keeps both kinds.
                qb.setTables("note LEFT OUTER JOIN time_record ON time_record._id = record_id");
                qb.appendWhere("time_record.duration IS NULL");
                defaultOrder = "created DESC";
                break;
            }

            case ALL_RECORD_DESCRIPTION_DURATION_SUMS : {
                // One row per description and tag, carrying the latest dates from
                // recordSumProjectionMap. Non-aggregated columns such as _id come from a row of
                // the group that SQLite picks.
                qb.setTables("time_record LEFT OUTER JOIN tag on (time_record.tag = tag._id)");
                qb.setProjectionMap(recordSumProjectionMap);
                groupBy = "time_record.s_descr,time_record.tag";
                defaultOrder = "s_date DESC, e_date DESC";
                break;
            }

            case OLDEST_NEWEST_DATES : {
                // Raw SQL giving the earliest start and latest end over all records as epoch
                // milliseconds, in one unnamed-column row.
                query = "SELECT (strftime('%s', MIN(s_date)) * 1000), (strftime('%s', MAX(e_date)) * 1000) FROM time_record";
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified, use the default.
        if (TextUtils.isEmpty(orderBy)) {
            // For RUNNING_RECORD and PAUSED_RECORD, orderBy was already forced, so this fallback
            // does not apply to them.
            orderBy = defaultOrder;
        }

        SQLiteDatabase db;
        try {
            // Falls back to the writable database when opening read-only fails, so queries still
            // run in that case.
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException sqlEx) {
            Log.w(LOG_TAG, "Get Readable DB failed, trying to use Get Writable DB");
            db = dbHelper.getWritableDatabase();
        }

        final Cursor c;
        if (null == query) {
            // The builder applies any projection map, and SQLiteQueryBuilder rejects requested
            // columns not in that map. Its appendWhere text and the selection are combined into
            // one WHERE.
            c = qb.query(db, select, selection, selectionArgs, groupBy, having, orderBy);
        } else {
            // Raw queries ignore projection and selection. Only the order text is appended,
            // followed by selectionArgs bound to any '?' in the raw SQL.
            if (!TextUtils.isEmpty(orderBy)) {
                query += " ORDER BY " + orderBy;
            }

            c = db.rawQuery(query, selectionArgs);
        }

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return c;
    }

    @Override
    public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final ContentResolver cr = getContext().getContentResolver();

        int count = 0;
        boolean notifyTags = false;

        switch (uriMatcher.match(uri)) {
            case TIME_RECORD:
                db.beginTransaction();
                try {
                    // updateLastDate is false, so naming a tag in an update stamps that tag's
                    // last_date with the current time. Tag observers are notified only in this
                    // case; the id-based record updates below ignore the result.
                    notifyTags = upsertTag(db, values, false);
                    count = db.update("time_record", values, selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (notifyTags) {
                    cr.notifyChange(TagContract.CONTENT_URI, null);
                }
                break;

            case TIME_RECORD_ID: {
                db.beginTransaction();
                try {
                    upsertTag(db, values, false);

                    count = db.update("time_record", values, "_id= ?", new String[]{uri.getPathSegments().get(1)});

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            }

            case STOP_TIME_RECORD_ID: {
                // "time_record/stop/7" carries the id in the third segment. After the given values
                // are written, the raw UPDATE fills duration for every row with an end date but no
                // duration, not only this one. For example, an end 90 s after the start stores
                // 90000.
                db.beginTransaction();
                try {
                    upsertTag(db, values, false);
                    count = db.update("time_record", values, "_id= ?", new String[]{uri.getPathSegments().get(2)});

                    final String query = "" +
                            "UPDATE time_record SET " +
                            "duration = (strftime('%s', e_date) - strftime('%s', s_date)) * 1000 " +
                            "WHERE duration IS NULL AND e_date IS NOT NULL";
                    db.execSQL(query);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            }

            case TAG_ID:
                count = db.update("tag", values, "_id= ?", new String[]{uri.getPathSegments().get(1)});
                break;

            case DESCRIPTION:
                count = db.update("short_description", values, selection, selectionArgs);
                break;

            case NOTE:
                count = db.update("note", values, selection, selectionArgs);
                break;

            case NOTE_ID:
                count = db.update("note", values, "_id= ?", new String[]{uri.getPathSegments().get(1)});
                break;

            case TAG:
                count = db.update("tag", values, selection, selectionArgs);
                break;

            case RUNNING_RECORD:
                db.beginTransaction();
                try {
                    upsertTag(db, values, false);
                    // The id comes from the third segment of "time_record/active/7".
                    count = db.update("time_record", values, "_id= ?", new String[]{uri.getPathSegments().get(2)});

                    // Copies the (possibly tag-resolved) description and tag onto every row
                    // matching runningWhere. Both keys are always written, so a key missing from
                    // values sets that column to NULL on those rows. values.getAsLong("tag") reads
                    // the id that upsertTag stored.
                    final ContentValues copy = new ContentValues(2);
                    copy.put("s_descr", values.getAsString("s_descr"));
                    copy.put("tag", values.getAsLong("tag"));

                    db.update("time_record", copy, runningWhere, null);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;

            case UPDATE_RECORD_TAG:
                count = db.update("time_record", values, selection, selectionArgs);
                break;

            case NOTIFICATION:
                count = db.update("notification", values, selection, selectionArgs);
                break;

            case NOTIFICATION_ID:
                count = db.update("notification", values, "_id= ?", new String[]{uri.getPathSegments().get(1)});
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notification is sent whatever the count, but only for the request URI. Tag observers are
        // told separately only in the TIME_RECORD case.
        cr.notifyChange(uri, null);

        return count;
    }

    @Override
    public final int bulkInsert(final Uri uri, final ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String[] idProjection = {"_id"};
        final ContentResolver cr = getContext().getContentResolver();

        final int type = uriMatcher.match(uri);
        switch (type) {
            // Inserts each non-null entry in one transaction, turning tag names into ids first.
            // When an insert returns -1, the entry is applied as an update to the row with the
            // same uid instead. A row either inserted or updated counts once, so the result is how
            // many entries were written.
            case TIME_RECORD: {
                int numInserted = 0;
                boolean notifyTags = false;
                db.beginTransaction();
                try {
                    final int N = values.length;
                    String[] selectionArgs = null;
                    String seletion = null;

                    for (int i = 0; i < N; i++) {
                        final ContentValues cv = values[i];
                        if (null != cv) {
                            notifyTags |= upsertTag(db, cv, true);
                            if (0L < db.insert("time_record", "s_descr", cv)) {
                                numInserted++;
                            } else {
                                // The selection string and argument array are created once, on the
                                // first fallback, and reused, with only the uid argument changing
                                // per entry.
                                if (null == selectionArgs) {
                                    selectionArgs = new String[1];
                                    seletion = "uid = ?";
                                }
                                selectionArgs[0] = cv.getAsString("uid");
                                final int count = db.update("time_record", cv, seletion, selectionArgs);
                                if (count > 0) {
                                    numInserted++;
                                }
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                if (numInserted > 0) {
                    cr.notifyChange(uri, null);
                    if (notifyTags) {
                        cr.notifyChange(TagContract.CONTENT_URI, null);
                    }
                }
                return numInserted;
            }
            // The input is a flat sequence: an entry with s_descr is a record, and the entries
            // after it, up to the next record, are that record's notes. recId holds the id of the
            // last record written. Notes that come before any record, or after a record whose
            // insert returned -1, are skipped. Both statements are compiled once on first use and
            // closed in finally.
            case TIME_RECORD_RESTORE_UPDATE_FIRST: {
                db.beginTransaction();
                int numInserted = 0;
                boolean notifyTags = false;
                SQLiteStatement recordStmt = null;
                SQLiteStatement noteStmt = null;
                try {
                    final int N = values.length;
                    long recId = -1;

                    for (int i = 0; i < N; i++) {
                        final ContentValues cv = values[i];

                        if (cv.containsKey("s_descr")) {
                            if (null == recordStmt) {
                                // INSERT OR REPLACE lets SQLite resolve a constraint conflict by
                                // replacing the existing row instead of failing. Only the six
                                // listed columns are written.
                                recordStmt = db.compileStatement("INSERT OR REPLACE INTO time_record" +
                                        " (s_descr, tag, s_date, e_date, duration, uid)" +
                                        " VALUES(?, ?, ?, ?, ?, ?)");
                            }

                            notifyTags |= upsertTag(db, cv, true);

                            // bindString throws on null, so every record entry needs non-null
                            // s_descr, s_date and uid. tag, e_date and duration are optional and
                            // are bound as NULL when absent. tag is read after upsertTag has
                            // replaced the name with an id.
                            recordStmt.bindString(1, cv.getAsString("s_descr"));
                            if (cv.containsKey("tag")) {
                                recordStmt.bindLong(2, cv.getAsLong("tag"));
                            } else {
                                recordStmt.bindNull(2);
                            }
                            recordStmt.bindString(3, cv.getAsString("s_date"));
                            if (cv.containsKey("e_date")) {
                                recordStmt.bindString(4, cv.getAsString("e_date"));
                            } else {
                                recordStmt.bindNull(4);
                            }
                            if (cv.containsKey("duration")) {
                                recordStmt.bindLong(5, cv.getAsLong("duration"));
                            } else {
                                recordStmt.bindNull(5);
                            }
                            recordStmt.bindString(6, cv.getAsString("uid"));

                            // Records and notes that are written both add to the returned count.
                            recId = recordStmt.executeInsert();
                            if (-1 != recId) {
                                numInserted++;
                            }
                        } else {
                            if (-1 != recId) {
                                if (cv.containsKey("content")) {
                                    if (null == noteStmt) {
                                        noteStmt = db.compileStatement("INSERT INTO note (content, created, record_id) VALUES(?, ?, ?)");
                                    }

                                    noteStmt.bindString(1, cv.getAsString("content"));
                                    // Each note needs non-null content and created, for the same
                                    // bindString reason; record_id links it to the preceding
                                    // record.
                                    noteStmt.bindString(2, cv.getAsString("created"));
                                    noteStmt.bindLong(3, recId);

                                    if (-1 != noteStmt.executeInsert()) {
                                        numInserted++;
                                    }
                                }

                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    if (null != recordStmt) {
                        recordStmt.close();
                    }
                    if (null != noteStmt) {
                        noteStmt.close();
                    }
                }

                // Record observers are notified on every successful call, even when nothing was
                // written.
                cr.notifyChange(TimeRecordContract.CONTENT_URI, null);
                if (notifyTags) {
                    cr.notifyChange(TagContract.CONTENT_URI, null);
                }
                return numInserted;
            }

            // Uses the same record-then-notes layout as the update-first case, but never
            // overwrites. A record whose uid is already stored is skipped together with all notes
            // that follow it. Records without a uid skip the lookup and are always inserted.
            case TIME_RECORD_RESTORE: {
                db.beginTransaction();
                int numInserted = 0;
                boolean notifyTags = false;
                long recId = -1;
                String[] selectionArgs = null;
                String selection = null;

                try {
                    final int N = values.length;
                    for (int i = 0; i < N; i++) {
                        final ContentValues cv = values[i];

                        if (cv.containsKey("s_descr")) {
                            if (null == selection) {
                                selectionArgs = new String[1];
                                selection = "uid = ?";
                            }

                            final String uid = cv.getAsString("uid");
                            selectionArgs[0] = uid;
                            long existingId = -1;
                            if (null != uid) {
                                // Finds an existing row with this uid; the first match's id marks
                                // the record as already present.
                                final Cursor c = db.query("time_record", idProjection, selection, selectionArgs, null, null, null);
                                if (c.moveToFirst()) {
                                    existingId = c.getLong(0);
                                }
                                c.close();
                            }

                            if (-1 == existingId) {
                                notifyTags |= upsertTag(db, cv, true);

                                recId = db.insert("time_record", "s_descr", cv);
                                if (-1 != recId) {
                                    numInserted++;
                                }
                            } else {
                                // Existing records are skipped together with their notes.
                                recId = -1;
                            }
                        } else {
                            if (-1 != recId) {
                                if (cv.containsKey("content")) {
                                    // Links the note to the record just inserted by adding
                                    // record_id to the entry itself before it is inserted.
                                    cv.put("record_id", recId);
                                    if (-1 != db.insert("note", "content", cv)) {
                                        numInserted++;
                                    }
                                }
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                cr.notifyChange(TimeRecordContract.CONTENT_URI, null);
                if (notifyTags) {
                    cr.notifyChange(TagContract.CONTENT_URI, null);
                }
                return numInserted;
            }

            default:
                // Other URIs use ContentProvider's default, which calls insert once per entry.
                return super.bulkInsert(uri, values);
        }
    }
}
