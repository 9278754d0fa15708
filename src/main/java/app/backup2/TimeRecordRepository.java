/*
 * Reads the active time record through a content provider, caches it in a shared volatile field,
 * and pushes its state to the ticking service, the widgets and a condition-query broadcast.
 * getCurrentRecord fills the cache, and publishRecord replaces it. stopRecord, insertRecordAt and
 * finishRecord null the cache so the next read goes back to the database. finishRecord also stamps
 * the end date, clears the notification rows in one batch and can queue a calendar update for the
 * finished and paused records. All members are static, so every caller shares the one cached
 * record.
 */
package app.backup2;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.meldaro.db.NotificationContract;
import app.meldaro.db.TimeRecordContract;
import app.billing2.WidgetUpdater;

import com.rk.meldaro.receiver.PauseResumeStopCollectionWidgetProvider;
import com.rk.meldaro.receiver.PauseResumeStopWidgetProvider;
import com.rk.meldaro.receiver.QuickStartAppWidgetProvider;
import com.rk.meldaro.service.GCalendarWorker;
import com.rk.meldaro.service.TickingService;
import com.rk.meldaro.tasker.TaskerConditionPluginActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Keeps the current time record and publishes its state to widgets,
 * the ticking service and the Tasker condition plugin.
 */
public abstract class TimeRecordRepository {

    /**
     * Sent last by publishRecord so the host app requeries the condition whose activity class name
     * is carried in the extra.
     */
    public static final Intent localeQueryIntent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
    .putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", TaskerConditionPluginActivity.class.getName());
    
    /**
     * Shared between threads, hence volatile. getCurrentRecord and publishRecord set it.
     * stopRecord, insertRecordAt and finishRecord set it to null so that the next read comes from
     * the database.
     */
    public static volatile Stopwatch cachedRecord;


    /**
     * Obtain the current time record.
     * Sets the required state and base time.
     * 
     * @param force Update from database regardless of the service situation (i.e recording in background or not)
     * @return the current record
     */
    public static Stopwatch getCurrentRecord(Context context, boolean force) {
        Stopwatch result;

        // The cache is reused only for an unforced call while the cached record is recording; a
        // cached record that is not recording is always re-read.
        if (!force && cachedRecord != null && cachedRecord.isRecording()) {
            result = cachedRecord;

        } else {
            // Defaults apply when no active row exists: state 4 is the case updateTickingService
            // handles by cancelling notification 1 and stopping the service.
            result = new Stopwatch();
            result.baseTime = -1L;
            result.state = 4;

            final Cursor c = context.getContentResolver().query(TimeRecordContract.ACTIVE_URI, 
                    null, null, null, null);

            if (c.moveToFirst()) {
                result.baseTime = c.getLong(0);
                // State comes from columns 5 and 9. If column 5 is non-null the state is 2. If
                // column 5 is null, the state is 3 when column 9 is set and 1 otherwise. Example:
                // both null gives 1, which updateTickingService treats the same as 3.
                result.state = c.isNull(5) ? 
                    ( !c.isNull(9) ? 3 : 1 ) 
                    : 2;
                result.name = c.getString(1);
                result.description = c.getString(3);
                result.flags = c.getInt(7);
                
                result.startedAt = c.getLong(4);
                result.accumulated = c.getLong(5);
                // A null column 9 becomes an offset of 0; finishRecord skips its paused-row query
                // when the cached offset is 0 or less.
                result.baseOffset = c.isNull(9) ? 0L : c.getLong(9);
                
            } else {
                result.state = 4;
                result.baseTime = -1L;
            }

            // The cursor is closed before caching, on both the found and not-found paths.
            c.close();
            
            // The cache is written even for a forced read, so a later unforced call can reuse it
            // while it is recording.
            cachedRecord = result;
            
        }

        return result;
    }

    
    public static void stopRecord(final ContentResolver resolver, final long id) {
        // The cache is cleared first so the next getCurrentRecord reads the stopped row. Unlike
        // finishRecord, this leaves notification rows and the calendar untouched.
        cachedRecord = null;
        final ContentValues values = new ContentValues(1);
        values.put("e_date", TimeRecordUtils.getStorageDateFormat().format(new Date()) );
        resolver.update(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), values, null, null);
    }

    
    /**
     * Publish the record to system widgets, ticking service, locale and etc.
     * and update the cached record in this repository.
     * 
     * @see #getCurrentRecord(Context, boolean)
     */
    public static void publishRecord(Context context, Stopwatch record) {
        // The cache is set before broadcasting, so a later unforced getCurrentRecord returns this
        // same object while it is recording.
        cachedRecord = record;
        
        // The elapsed time is passed as the base to the ticking service and to both widget
        // providers.
        final long base = record.elapsedTime();
        final String desc = record.name;
        final String tag = record.description;
        final int state = record.state;

        // The order is: ticking service, the two pause/resume/stop widgets, the quick start
        // widget, then the condition query.
        updateTickingService(context, base, desc, state);

        sendWidgetUpdate(context, PauseResumeStopWidgetProvider.class, 
                state, desc, tag, base);

        sendWidgetUpdate(context, PauseResumeStopCollectionWidgetProvider.class, 
                state, desc, tag, base);

        updateQuickStartWidget(context);

        context.sendBroadcast(localeQueryIntent);
    }

    /**
     * Re-reads the current record and publishes it, e.g. after it was edited.
     */
    public static void notifyChanged(Context context) {
        // force is true so the row is re-read even when a recording record is cached.
        publishRecord(context, getCurrentRecord(context, true));
    }

    
    /**
     * Update the widgets state to reflect the latest record time.
     * @see #publishRecord(Context, Stopwatch)
     */
    public static void refreshWidgets(Context context) {
        // Unforced, so a recording cached record is used without a database query. Unlike
        // publishRecord, this does not touch the ticking service or send the condition query.
        final Stopwatch record = getCurrentRecord(context, false);

        final long base = record.elapsedTime();
        final String desc = record.name;
        final String tag = record.description;
        final int state = record.state; 

        sendWidgetUpdate(context, PauseResumeStopWidgetProvider.class, state, desc, tag, base);
        sendWidgetUpdate(context, PauseResumeStopCollectionWidgetProvider.class, state, desc, tag, base);

        updateQuickStartWidget(context);
    }
    
    
    public static void sendWidgetUpdate(Context context, 
            Class<?> widgetProvider, int state, String desc, String tag, long base) {
        final Intent i = new Intent(context, widgetProvider);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Carries a single id of 0, not ids looked up from AppWidgetManager as
        // updateQuickStartWidget does; the record details travel only in the extras below.
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {0});
        i.putExtra("arg_record_state", state);
        i.putExtra("arg-base", base);
        i.putExtra("arg-description", desc);
        i.putExtra("arg-tag", tag);
        
        context.sendBroadcast(i);
    }
    
    
    public static void updateQuickStartWidget(Context context) { // i.e QuickStartAppWidgetProvider
        final ComponentName cmp = new ComponentName(context, QuickStartAppWidgetProvider.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // These are the ids of placed widgets of that provider; the broadcast is still sent when
        // the array is empty.
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cmp);
        
        final Intent i = new Intent(context, QuickStartAppWidgetProvider.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        
        context.sendBroadcast(i);
    }
    
    
    /**
     * Insert a new record to the database table with the information.
     * @param description
     * @param tag
     * @return new record id
     * @see #insertRecordAt(ContentResolver, String, String, String)
     */
    public static long insertRecord(ContentResolver resolver, 
            String description, String tag) {
        // The start is truncated to the second before formatting, so the stored start carries no
        // sub-second part.
        final String sStart = TimeRecordUtils.getStorageDateFormat().format(
                TimeRecordUtils.nowTruncatedToSecond() );
        return insertRecordAt(resolver, description, tag, sStart);
    }
    
    
    /**
     * Insert a new record to the database table with the information.
     * @param description
     * @param tag
     * @param startAt the date string for start time
     * @return new record id
     * @see #insertRecord(ContentResolver, String, String)
     */
    public static long insertRecordAt(ContentResolver resolver, 
            String description, String tag, String startAt) {
        // The cache is cleared because the new row changes what the active query returns.
        cachedRecord = null;
        
        final ContentValues values = new ContentValues(2); 
        
        values.put("s_descr", description);
        // The tag is stored trimmed, and a whitespace-only tag is left out. For example, " work "
        // is stored as "work" and "   " stores no tag column.
        if (!TextUtils.isEmpty(tag) && tag.trim().length() != 0) {
            values.put("tag", tag.trim());
        }
        
        // A null startAt leaves s_date out of the values, so the provider decides the start.
        if (startAt != null) {
            values.put("s_date", startAt );
        }
        
        Random random = TimeRecordUtils.random;
        // Each insert gets a fresh random UUID string as its uid.
        values.put("uid", UUID.randomUUID().toString()); 
        
        final Uri uri = resolver.insert(TimeRecordContract.ACTIVE_URI, values);
        
        // The new id is parsed from the row URI returned by the insert.
        return ContentUris.parseId(uri);
    }
    
    
    /**
     * Sets the end time of the record, clears the rows of NotificationContract
     * and queues a calendar update when it is enabled.
     * @param recordId
     * @param endDate
     */
    public static void finishRecord(Context context, long recordId, long endDate) {
        final ContentResolver resolver = context.getContentResolver();
        final Stopwatch record = cachedRecord;
        final long[] recordsModified;
        // The paused-row query is skipped only when a cached record exists with an offset of 0 or
        // less; with no cache, the query always runs.
        if (record != null && record.baseOffset <= 0L) {
            recordsModified = null;
        } else {
            final Cursor c = resolver.query(TimeRecordContract.PAUSED_URI, 
                    null, null, null, null);
            
            // The array holds recordId first, then every paused id. Example: recordId 5 with
            // paused rows 7 and 9 gives [5, 7, 9]. moveToNext starts from before the first row, so
            // no row is skipped.
            if (c.getCount() != 0) {
                int counter = 0;
                recordsModified = new long[c.getCount() + 1];
                recordsModified[counter] = recordId;
                counter++;
                while (c.moveToNext()) {
                    recordsModified[counter] = c.getLong(0); 
                    counter++;
                }
            } else {
                recordsModified = null;
            }
            
            c.close();
        }
        // Without paused rows, only the finished record's id is used for the calendar update.
        final long[] recordIds = recordsModified != null ? recordsModified : new long[] { recordId };
        
        // The cache is cleared only after its offset has been read above.
        cachedRecord = null;
        
        final String dateEnd = TimeRecordUtils.getStorageDateFormat()
                .format(new Date(endDate));
        
        final ContentValues values = new ContentValues();
        values.put("e_date", dateEnd);
        
        // The batch sets the end date through STOP_URI and deletes all NotificationContract rows
        // in a single applyBatch call.
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>(2);
        operations.add(ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(TimeRecordContract.STOP_URI, recordId))
                .withValues(values)
                .build());
        
        operations.add(ContentProviderOperation
                .newDelete(NotificationContract.CONTENT_URI)
                .build());
        
        try {
            resolver.applyBatch("com.rk.meldaro.TimeRecords", operations);
        } catch (Exception e) {
            Log.e("e", "Failed to make batch update and delete", e);
        }
        
        // The calendar update is queued with all collected ids, and only when the preference is
        // on; it defaults to off.
        if (android.support.v4.media.session.AppPreferences.config(context)
                .getBoolean("gcalendar-update-enabled", false)) {
            GCalendarWorker.enqueueUpdate(context, 1, recordIds);
        }
        
        final SharedPreferences pref = android.support.v4.media.session.AppPreferences.config(context);
        // The manual-entry flag is reset after a finish; commit writes it synchronously.
        if (pref.getBoolean("pref-last-activity-added-manually", false)) {
            pref.edit().putBoolean("pref-last-activity-added-manually", false).commit();
        }
    }
    
    
    public static void updateTickingService(Context context, long base, String name,
            int state) {
        // A "ticking" value of 0 keeps the service stopped even in states 1 and 3.
        final int operation = android.support.v4.media.session.AppPreferences.config(context).getInt("ticking", 0);
        
        final Intent ticking = new Intent(context, TickingService.class);
        
        // States 1 and 3 update the record view as running and may start the service. State 2
        // updates it as not running and stops the service. State 4 cancels notification 1 and
        // stops the service. Any other value does nothing.
        switch (state) {
          case 4:
              NotificationManager nManager = (NotificationManager)
                      context.getSystemService(Context.NOTIFICATION_SERVICE);
              
              nManager.cancel(1);
              
              context.stopService(ticking);
              break;
              
          case 3:
          case 1:
              WidgetUpdater.updateRecord(context, name, base, true);
              
              if (operation != 0) {
                  context.startService(ticking);
              } else {
                  context.stopService(ticking);
              }
              
              break;
          case 2:
              WidgetUpdater.updateRecord(context, name, base, false);
              
              context.stopService(ticking);
              break;
        }
    }

}
