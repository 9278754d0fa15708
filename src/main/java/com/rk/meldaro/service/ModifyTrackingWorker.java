/*
 * Applies a reminder or note change to the record currently being tracked. The action and optional
 * match values come from the input data, and the work stops quietly when the current record's name
 * or description differs from a given match value. "ADD-REMINDER" inserts a notification row and
 * refreshes widgets, "REMOVE-REMINDER" deletes notification rows and hides widgets, and "ADD-NOTE"
 * inserts a note row; any other action changes nothing.
 */
package com.rk.meldaro.service;

import app.meldaro.db.NoteContract;
import app.meldaro.db.NotificationContract;

import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;

import app.billing2.WidgetUpdater;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ModifyTrackingWorker extends Worker {

    public ModifyTrackingWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        try {
            applyTrackingChange();
            return new ListenableWorker.Result.Success(Data.EMPTY);
        } catch (Exception ignore) {
            return new ListenableWorker.Result.Failure();
        }
    }

    public final void applyTrackingChange() {
        final Data data = getInputData();
        final String action = data.getString("arg-action");
        final String matchDesc = data.getString("arg-match-description");
        final String matchTag = data.getString("arg-match-tag");

        final Context ctx = getApplicationContext();
        Stopwatch stopwatch = TimeRecordRepository.getCurrentRecord(ctx, false);
        
        // check to match params
        if (!TextUtils.isEmpty(matchDesc)) {
            if (!TextUtils.equals(matchDesc, stopwatch.name)) {
                // not equal, abort
                return;
            }
        }
        if (!TextUtils.isEmpty(matchTag)) {
            if (!TextUtils.equals(matchTag, stopwatch.description)) {
                // not equal, abort
                return;
            }
        }
        
        final ContentResolver cr = ctx.getContentResolver();
        if ("ADD-REMINDER".equals(action)) {
            
            int repeat = 0;
            final Object objRemRepeat = data.getKeyValueMap().get("arg-rem-mode");
            // A missing or non-Integer repeat mode defaults to 0, and a missing or non-Long time
            // defaults to 0, which skips the insert.
            if (objRemRepeat instanceof Integer) {
                repeat = (Integer) objRemRepeat;
            }
            
            long inDuration = 0;
            final Object objRemTime = data.getKeyValueMap().get("arg-rem-time");
            if (objRemTime instanceof Long) {
                inDuration = (Long) objRemTime;
            }
            
            // Nothing is attached while the stopwatch state is 4; the record id is taken from the
            // stopwatch's baseTime.
            if (0 != inDuration && 4 != stopwatch.state) {
                long recordId = stopwatch.baseTime;
                ContentValues values = new ContentValues();
                values.put("record_id", recordId);
                values.put("in_duration", inDuration);
                values.put("repeat", repeat);
                cr.insert(NotificationContract.CONTENT_URI, values);
                WidgetUpdater.refresh(ctx);
            }
            
        } else if ("REMOVE-REMINDER".equals(action)) {
            
            // With no selection, this deletes every notification row, not only the rows of the
            // current record.
            cr.delete(NotificationContract.CONTENT_URI, null, null);
            WidgetUpdater.hideWidgets(ctx);
            
        } else if ("ADD-NOTE".equals(action)) {
            
            final String note = data.getString("arg-note");
            if (!TextUtils.isEmpty(note) && 4 != stopwatch.state) {
                long recordId = stopwatch.baseTime;
                ContentValues values = new ContentValues(2);
                values.put("record_id", recordId);
                values.put("content", note);
                cr.insert(NoteContract.CONTENT_URI, values);
            }
        }
    }
}
