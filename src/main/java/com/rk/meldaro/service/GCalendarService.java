/*
 * Sends finished time records as broadcasts to a separate calendar extension app. Callers use
 * start to launch the service with record ids and an action code. onHandleIntent checks the
 * extension's installed version and queries the matching rows through toIdList. It then sends one
 * UPDATE broadcast per record that has an end time.
 */
package com.rk.meldaro.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.rk.meldaro.data.TimeRecordTable;
import com.rk.meldaro.util.CriteriaFormatter;

import java.util.ArrayList;
import java.util.UUID;

public class GCalendarService extends IntentService {
	private static final String TAG = GCalendarService.class.getSimpleName();

	// Constants
	private static final String ARG_RECORD_IDS = "arg-record-ids";
	private static final String ARG_ACTION = "arg-action";

	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code> constructor with
	 * a name for the worker thread.
	 */
	public GCalendarService() {
		super(GCalendarService.class.getName());
	}
	
	/**
	 * Writes the ids into the SQL directly as numbers, so {4, 9} becomes "(4, 9)"; the 16
	 * characters per id only set the builder's starting size.
	 */
	private String toIdList(long[] ids) {
		int length = ids.length;
		StringBuilder sb = new StringBuilder(length * 16);
		sb.append('(');
		for (int i = 0; i < length; i++) {
			sb.append(ids[i]);
			if (i + 1 < length)
				sb.append(", ");
		}
		sb.append(')');
		
		return sb.toString();
	}
	
	// Public methods
	/**
	 * Broadcast time records to the calendar extension.
	 * @param context The context to start the service from.
	 * @param actionCode The calendar action to perform.
	 * @param recordIds Ids of the time records to broadcast.
	 */
	public static final void start(Context context, int actionCode, long... recordIds) {
		Intent intent = new Intent(context.getApplicationContext(), GCalendarService.class);
		intent.putExtra(ARG_RECORD_IDS, recordIds);
		intent.putExtra(ARG_ACTION, actionCode);
		context.startService(intent);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		long[] recordIds = intent.getLongArrayExtra(ARG_RECORD_IDS);
		int actionCode = intent.getIntExtra(ARG_ACTION, -1);
		// -1 is the default when no action extra was given, so a missing action ends the call with
		// nothing sent, as does a missing or empty id list.
		if (recordIds == null || recordIds.length == 0 || -1 == actionCode)
			return;
		
		// Check extensions version
		boolean shouldUse = true;
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.rk.meldaro.extensions", 0);
			// Action 2 is skipped for extension versions 2 and below. If the extension is not
			// installed, the lookup throws, shouldUse stays true and the broadcasts are still
			// sent. The action code is used only for this check.
			if (2 == actionCode && info.versionCode <= 2)
				shouldUse = false;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cannot get package info");
		}

		if (shouldUse) {
			ContentResolver resolver = getApplicationContext().getContentResolver();
			
			Cursor records = resolver.query(TimeRecordTable.CONTENT_URI, null, "time_record._id IN "
					+ toIdList(recordIds), null, null);
			while (records.moveToNext()) {
				// Columns are read by position from the full projection: 0 is the id, 1 the
				// description, 3 the tag, 4 the start, 5 the end and 8 the stored calendar id.
				final String description = records.getString(1);
				final String tag = records.getString(3);
				final long startTime = records.getLong(4);
				final long endTime = records.getLong(5);
				final String gcalId = records.getString(8);
				final long id = records.getLong(0);
				
				// An end time of 0 marks a record still in progress, which is not broadcast.
				if (0 != endTime) {
					Intent broadcastIntent = new Intent("com.rk.meldaro.extensions.calendar.UPDATE");
					broadcastIntent.putExtra("description", description);
					broadcastIntent.putExtra("tag", tag);
					broadcastIntent.putExtra("start", startTime);
					broadcastIntent.putExtra("end", endTime);
					if (!TextUtils.isEmpty(gcalId))
						broadcastIntent.putExtra("id", CriteriaFormatter.formatUuid(UUID.fromString(gcalId)));
					
					ArrayList<String> notes = CriteriaFormatter.getNotes(id, false, getApplicationContext());
					if (notes != null)
						broadcastIntent.putStringArrayListExtra("notes", notes);
					
					// Only receivers holding the WRITE_CALENDAR permission get the broadcast.
					getApplicationContext().sendBroadcast(broadcastIntent, "android.permission.WRITE_CALENDAR");
				}
			}
			records.close();
		}
	}

}
