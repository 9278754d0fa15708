/*
 * Writes finished time records into the calendar chosen in the calendar preferences. enqueueUpdate
 * packs record ids and an action code into WorkManager input data, and doWork runs
 * syncRecordsToCalendar with it. Each record row is first copied into an Intent and then read back
 * from it. The event already tagged with the record's "(TM:id)" marker is looked up, a title and
 * description are composed according to the add-mode and prefix preferences, and the event is
 * either updated or inserted. The action value is only checked for presence.
 */
package com.rk.meldaro.service;

import text.TextConstants;

import util.StringUtils;

import app.meldaro.db.TimeRecordContract;

import app.backup2.TimeRecordUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.media.session.AppPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Updates Google Calendar after TimeRecord(s) is inserted or updated.
 */
public class GCalendarWorker extends Worker {

    /**
     * Schedules calendar update as background task upon TimeRecord(s) insertion.
     * @param recordIds TimeRecord id(s) whose calendar event(s) we would like to add.
     */
    public static void enqueueUpdate(
            Context ctx,
            int action,
            long... recordIds) {

        // These keys must match the ones syncRecordsToCalendar reads back.
        HashMap<String, Object> params = new HashMap<>();
        params.put("arg-record-ids", Data.convertPrimitiveLongArray(recordIds));
        params.put("arg-action", action);
        final Data inputData = new Data(params);
        // The serialized bytes are discarded; the call only serializes the input once before it is
        // enqueued.
        Data.toByteArrayInternal(inputData);

        final WorkManager wm = WorkManagerImpl.getInstance(ctx);
        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GCalendarWorker.class);
        builder.setInputData(inputData);
        wm.enqueue(builder.build());
    }

    public GCalendarWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }
    
    @Override
    public final ListenableWorker.Result doWork() {
        try {
            syncRecordsToCalendar();
            return new ListenableWorker.Result.Success(Data.EMPTY);
        } catch (Exception ignore) {
            return new ListenableWorker.Result.Failure();
        }
    }

    public final void syncRecordsToCalendar() {

        final Data params = getInputData();
        final long[] recordIds = params.getLongArray("arg-record-ids");
        final Object objAction = params.getKeyValueMap().get("arg-action");
        // A missing or non-Integer action becomes -1, which stops the run along with a null or
        // empty id list.
        final int action = objAction instanceof Integer ? (Integer) objAction
                : -1;

        if (recordIds == null || recordIds.length == 0
                || action == -1) {
            return;
        }

        final Context ctx = getApplicationContext();
        ContentResolver cr = ctx.getContentResolver();
        
        // query the records
        String recWhere = "time_record._id IN ";
        // The ids are written into the IN list as literals rather than as bound arguments. For
        // example, {3, 7} gives "time_record._id IN (3, 7)"; the capacity is an estimate of 16
        // characters per id.
        StringBuilder sb = new StringBuilder(recordIds.length*16);
        final int length = recordIds.length;
        sb.append('(');
        for (int i=0; i<length; ++i) {
            sb.append(recordIds[i]);
            if (i+1 < length) {
                sb.append(", ");
            }
        }
        sb.append(')');
        recWhere += sb.toString();
        Cursor cursor = cr.query(TimeRecordContract.CONTENT_URI,
                null, 
                recWhere,
                null, 
                null);

        try {
        while (cursor.moveToNext()) {
            // Columns are read by position from the full projection: 0 id, 1 name, 3 description,
            // 4 start, 5 end, 8 uuid.
            final String name = cursor.getString(1);
            final String description = cursor.getString(3);
            final long start = cursor.getLong(4);
            final long end = cursor.getLong(5);
            final String uuid = cursor.getString(8);
            final long rid = cursor.getLong(0);
            // An end of 0 marks a record still in progress, so only finished records reach the
            // calendar.
            if (0 == end) {
                continue;
            }
            
            // The record name is stored under "description" and the record description under
            // "tag". They are read back below as the event title and description respectively.
            Intent intent = new Intent("UPDATE");
            intent.putExtra("description", name);
            intent.putExtra("tag", description);
            intent.putExtra("start", start);
            intent.putExtra("end", end);
            // Records without a uuid get no internal id, so no existing event is looked up, no
            // marker is written, and each sync inserts a new event.
            if (!TextUtils.isEmpty(uuid)) {
                intent.putExtra("id", TimeRecordUtils.encodeUuid(UUID.fromString(uuid)));
            }
            // read list of notes
            final ArrayList<String> noteList = TimeRecordUtils.loadTagList(
                    rid, false, ctx);
            intent.putStringArrayListExtra("notes", noteList);

            final String LOGTAG = "a";
            final String INSTANCES_SELECTION_TM_ID = CalendarContract.Events.DESCRIPTION + " LIKE ?";
            final String DEFAULT_SORT_ID = CalendarContract.Events._ID + " DESC";
            // A calendar id of -1 means no calendar is configured; each record then only logs an
            // error.
            if (-1L != AppPreferences.calendarConfig(ctx).getLong("pref-cal-id", -1L)) {
                final String description_inserted;
                String title = intent.getStringExtra("description");
                String desc = intent.getStringExtra("tag");
                final long eventStart = intent.getLongExtra("start", 0);
                final long eventEnd = intent.getLongExtra("end", 0);
                List<?> noteArray = intent.getStringArrayListExtra("notes");
                final String internalId = intent.getStringExtra("id");
                if (0 == eventStart || 0 == eventEnd) {
                    final String err = "Trying to insert event while not specifing start and/or end dates";
                    Log.e(LOGTAG, err);
                    continue;
                }
                long calendarEventId = -1;

                // Is internal_id given? Try to find corresponding event in calendar account
                if (!TextUtils.isEmpty(internalId)) {
                    ContentResolver _resolver = ctx.getContentResolver();
                    Uri _uri = CalendarContract.Events.CONTENT_URI;
                    String[] _projection = new String[] {
                            CalendarContract.Events._ID
                    };
                    String _selection = CalendarContract.Events.CALENDAR_ID + " = ? AND "
                            + INSTANCES_SELECTION_TM_ID;
                    String identity = "(TM:" + internalId + ")";
                    final long selectedGCalCalId = AppPreferences.calendarConfig(ctx).getLong("pref-cal-id", -1);
                    String[] _selectionArgs = new String[] {
                            String.valueOf(selectedGCalCalId), "%" + identity + "%"
                    };
                    String _sortOrder = DEFAULT_SORT_ID;
                    Cursor c = _resolver.query(
                            _uri, _projection, _selection, _selectionArgs, _sortOrder);
                    if (c.moveToFirst()) {
                        calendarEventId = c.getLong(0);
                    }
                    c.getCount();
                    c.close();
                }

                // An empty tag becomes null, and a non-empty one is given a leading "#", for
                // example "work" becomes "#work".
                if (TextUtils.isEmpty(desc)) {
                    desc = null;
                }
                if (!TextUtils.isEmpty(desc)) {
                    if (!desc.startsWith("#")) {
                        desc = "#" + desc;
                    }
                }
                final ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, eventStart);
                values.put(CalendarContract.Events.DTEND, eventEnd);
                // The mode defaults to 3. Any value other than 2 or 3 takes the swapping branch.
                int descPolicy = AppPreferences.calendarConfig(ctx).getInt("pref-cal-add-mode",
                        3);
                switch (descPolicy) {
                    case 2:
                        // Keep title and description as they are
                        break;

                    // Example: title "Meeting" with desc "#work" becomes "Meeting (#work)", and
                    // desc is set to that same text. With no desc, desc simply copies the title.
                    case 3:
                        // Combine title and description
                        if (!TextUtils.isEmpty(desc)) {
                            title = new StringBuilder().append(title)
                                    .append(" ")
                                    .append(!TextUtils.isEmpty(desc) ? StringUtils.concat("(", desc, ")") : "")
                                    .toString();
                        }
                        desc = title;
                        break;

                    default:
                        // Swap title and description
                        description_inserted = title;
                        title = desc;
                        desc = description_inserted;
                        break;
                }
                // Set the title if it hasn't been set yet
                if (TextUtils.isEmpty(title)) {
                    title = ctx.getString(android.R.string.untitled);
                }
                // Add prefix to title
                final String prefix = AppPreferences.calendarConfig(ctx)
                        .getString("pref-cal-prefix", "");
                // The enable flag is read from "tm-calendar-config", while the prefix text comes
                // from AppPreferences.calendarConfig, the same file.
                if (ctx.getSharedPreferences("tm-calendar-config", Context.MODE_PRIVATE).getBoolean("pref-cal-prefix-enabled", false)) {
                    if (!TextUtils.isEmpty(prefix)) {
                        title = StringUtils.concat(prefix, title);
                    }
                }

                final String delim = TextConstants.DELIMITER;
                // Notes are joined with the delimiter, and one leading delimiter is added only if
                // desc already has text. Example: desc "A" with notes [n1, n2] gives "A" + D +
                // "n1" + D + "n2".
                if (noteArray != null) {
                    final int noteLen = noteArray.size();
                    if (noteLen > 0) {
                        boolean alreadyContainsPreviousField = desc != null && desc.length() > 0;
                        StringBuilder sb1 = new StringBuilder();
                        for (int i=0; i < noteLen; ++i) {
                            if (i != 0 || alreadyContainsPreviousField) {
                                sb1.append(delim);
                            }
                            sb1.append((String) noteArray.get(i));
                        }
                        if (desc == null) {
                            desc = sb1.toString();
                        } else {
                            desc += sb1.toString();
                        }
                    }
                }

                // store MeldaRo app id inside Calendar event
                if (!TextUtils.isEmpty(internalId)) {
                    if (desc == null) {
                        desc = "";
                    } else {
                        desc = StringUtils.concat(desc, delim);
                    }
                    desc = StringUtils.concat(desc, delim);
                    String identity = "(TM:" + internalId + ")";
                    desc += identity;
                }

				values.put(CalendarContract.Events.TITLE, title);
				values.put(CalendarContract.Events.DESCRIPTION, desc);
				final long calId = AppPreferences.calendarConfig(ctx).getLong("pref-cal-id", -1);
				values.put(CalendarContract.Events.CALENDAR_ID, calId);
				values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
				// An existing event is updated in place by its id; zero affected rows is only
				// logged.
				if (-1 != calendarEventId) {
				    Uri resultUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventId);
				    int rows = ctx.getContentResolver().update(resultUri, values, null, null);
				    if (rows == 0) {
				        final String msg = "Failed to update event in Calendar";
				        Log.e(LOGTAG, msg);
				    }
				} else {
					final Uri uri = ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
					// The new event id is parsed from the last path segment of the returned URI.
					long eventId = Long.parseLong(uri.getLastPathSegment());
					if (eventId <= 0) {
				        final String msg = "Failed to insert new event into Calendar.";
				        Log.e(LOGTAG, msg);
					}
				}

            } else {
                Log.e(LOGTAG, "Cannot update Calendar as account hasn't been configured.");
            }
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
}
