/*
 * Collects the content URIs for time records under the TimeRecords authority; each constant after
 * CONTENT_URI is one more path segment below it. The _ID name inherited from BaseColumns is what
 * generateUids reads when assigning uids.
 */
package app.meldaro.db;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class TimeRecordContract implements BaseColumns {

	/**
	 * The base path; every other URI here extends it by one segment, so renaming this segment
	 * means changing them all.
	 */
	public static final Uri CONTENT_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record" );
	public static final Uri UPDATE_TAG_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/update_tag");
	public static final Uri DURATION_SUM_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/duration_sum" );
	public static final Uri WITH_NOTE_COUNT_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/with_note_count" );
	public static final Uri MIN_MAX_BY_ID_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/min_max_by_id" );
	public static final Uri RESTORE_RECORD_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/restore_record" );
	public static final Uri RESTORE_RECORD_UPDATE_FIRST_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/restore_record_update_first" );
	public static final Uri TAGS_DURATION_SUMS_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/tags_duration_sums" );
	public static final Uri ALL_TAGS_DURATION_SUMS_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/all_tags_duration_sums" );
	/**
	 * Differs from ALL_TAGS_DURATION_SUMS_URI only by the _having suffix on its path segment.
	 */
	public static final Uri ALL_TAGS_DURATION_SUMS_URI_HAVING = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/all_tags_duration_sums_having" );
	public static final Uri ACTIVE_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/active" );
	public static final Uri STOP_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/stop" );
	public static final Uri WIDGET_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/widget" );
	/**
	 * The constant name and its path segment differ ("sums"), so search by the path when tracing
	 * its use.
	 */
	public static final Uri ALL_DAYS_SUMS_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/sums" );
	/**
	 * Path segment is "oldest_newest_dates", unlike the constant's name.
	 */
	public static final Uri DATES_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/oldest_newest_dates" );
	/**
	 * Named DESCRIPTION_ but its path segment is "descriptions_sums_having", the
	 * DESCRIPTIONS_SUMS_URI path plus _having.
	 */
	public static final Uri DESCRIPTION_SUMS_HAVING_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/descriptions_sums_having" );
	public static final Uri DESCRIPTIONS_SUMS_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/descriptions_sums" );
	public static final Uri PAUSED_URI = Uri.parse( "content://com.rk.meldaro.TimeRecords/time_record/paused" );

}
