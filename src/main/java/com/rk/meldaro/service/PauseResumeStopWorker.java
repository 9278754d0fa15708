/*
 * Runs pause, resume and stop commands against the current stopwatch record as background work.
 * handleAction snapshots the current record and returns early if the optional match values differ.
 * It then dispatches on "arg-action" to stopRecord, stopTracking and resumeTracking in the order
 * each source needs. Finally it reloads and publishes the record; an action that does not apply in
 * the current state returns before publishing.
 */
package com.rk.meldaro.service;

import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;

import app.billing2.WidgetUpdater;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.media.session.AppPreferences;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Updates timing.
 */
public class PauseResumeStopWorker extends Worker {
    public PauseResumeStopWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }
    
    @Override
    public final ListenableWorker.Result doWork() {
        try {
            handleAction();
            return new ListenableWorker.Result.Success(Data.EMPTY);
        } catch (Exception ignore) {
            return new ListenableWorker.Result.Failure();
        }
    }

    /**
     * Returns the trimmed text, or the untitled name for null, empty or blank input. For example,
     * "  Work " gives "Work", and "   " gives the untitled name.
     */
    public final String resolveDescription(String description) {
        final Context ctx = getApplicationContext();
        String trimmedDescription;
        if (TextUtils.isEmpty(description) ||
                (trimmedDescription = description.trim()).isEmpty()) {

            return TimeRecordUtils.getUntitledName(ctx.getResources());
        }
        return trimmedDescription;
    }
    
    public final void handleAction() {

        final Context ctx = getApplicationContext();
        ContentResolver cr = ctx.getContentResolver();

        //read current state
        long baseTime;
        long accumulated;
        long startedAt;
        long baseOffset;
        String description;
        String tag;
        boolean running;

        final Stopwatch currentSw = TimeRecordRepository.getCurrentRecord(ctx,
                false);
        description = currentSw.name;
        tag = currentSw.description;
        running = currentSw.isRunning();
        baseTime = currentSw.baseTime;
        startedAt = currentSw.startedAt;
        accumulated = currentSw.accumulated;
        baseOffset = currentSw.baseOffset;
        // A positive baseOffset counts as an offset; it is passed to resumeTracking to decide
        // whether "f-current-id" is written.
        final boolean offsetExists = 0 < baseOffset;
        
        // check if current state conforms to expectation
        final Data params = getInputData();
        // Matching applies only when either key is present, and an empty match value accepts
        // anything.
        if (params.getKeyValueMap().containsKey("arg-match-description") ||
                params.getKeyValueMap().containsKey("arg-match-tag")) {

            final String matchDesc = params.getString("arg-match-description");
            final String matchTag = params.getString("arg-match-tag");

            if (!TextUtils.isEmpty(matchDesc)) {
                if (!TextUtils.equals(matchDesc, description)) {
                    // not equal, abort
                    return;
                }
            }
            if (!TextUtils.isEmpty(matchTag)) {
                if (!TextUtils.equals(matchTag, tag)) {
                    // not equal, abort
                    return;
                }
            }
        }
        
        // The current record's description and tag take precedence over the arguments; the
        // arguments are used only when there is no current value.
        String defaultDescription = resolveDescription(description != null ? description
                : params.getString("arg-description"));

        String defaultTag = tag != null ? tag
                : params.getString("arg-tag");

        String action = params.getString("arg-action");
        // Pause applies only while running. The calendar update is queued for the stopped record
        // when enabled in the preferences.
        if ("pause".equals(action) && running) {

            TimeRecordRepository.stopRecord(cr, baseTime);
            final long[] recordIds = new long[]{
                    baseTime
            };
            if (AppPreferences.config(ctx).getBoolean("gcalendar-update-enabled", false)) {
                GCalendarWorker.enqueueUpdate(ctx, 1, recordIds);
            }
            
        } else if ("resume".equals(action) && !running) {

            resumeTracking(ctx, cr, defaultDescription, defaultTag, offsetExists);
            
        } else if ("resume_force".equals(action)) {

            if (running || offsetExists) {
                if (0 != baseTime) {
                    stopTracking(ctx, running, baseTime, startedAt, accumulated);
                }
            }

            defaultDescription = resolveDescription(params.getString("arg-description"));
            resumeTracking(ctx, cr, defaultDescription, params.getString("arg-tag"), offsetExists);
        } else if ("resume_from_tasker".equals(action) || 
                "resume_from_widget".equals(action)) 
            {
            String argDescription = params.getString("arg-description");
            String argTag = params.getString("arg-tag");

            // True only when something is being tracked and each non-empty argument equals the
            // current value, so empty arguments count as equal.
            boolean contextEqualWithCurrent;
            if (running || offsetExists) {
                String currentDescription = description; // current values
                String currentTag = tag;
                // check if intent contains values that are different from current
                if (TextUtils.isEmpty(argDescription)
                        || TextUtils.equals(argDescription, currentDescription)) {

                    if (TextUtils.isEmpty(argTag) || TextUtils.equals(argTag, currentTag)) {
                        contextEqualWithCurrent = true;
                    } else {
                        contextEqualWithCurrent = false;
                    }
                } else {
                    contextEqualWithCurrent = false;
                }
            } else {
                contextEqualWithCurrent = false;
            }

            String context = resolveDescription(argDescription);
            // Example: running with the same context stops the record, and it resumes only if an
            // offset exists, so a widget tap on the running task acts as a stop. A different
            // context always stops the current record, when it is running or has an offset, and
            // then starts the new one.
            if ("resume_from_widget".equals(action)) {
                if (running || (offsetExists && !contextEqualWithCurrent)) {
                    if (0 != baseTime) {
                        stopTracking(ctx, running, baseTime, startedAt, accumulated);
                    }
                }
                if (!running || (offsetExists && contextEqualWithCurrent)
                        || !contextEqualWithCurrent) {
                    // resume
                    resumeTracking(ctx, cr, context, argTag, offsetExists);
                }
            } else {
                // from Tasker
                if (running) {
                    if (!contextEqualWithCurrent) {
                        // resume
                        stopTracking(ctx, running, baseTime, startedAt, accumulated);
                        resumeTracking(ctx, cr, context, argTag, offsetExists);
                    }
                } else {
                    // resume
                    if (offsetExists && !contextEqualWithCurrent) {
                        stopTracking(ctx, running, baseTime, startedAt, accumulated);
                    }
                    resumeTracking(ctx, cr, context, argTag, offsetExists);
                }
            }
        } else if ("stop".equals(action)) {

            // When not running, the accumulated value is used as the finish time instead of now.
            stopTracking(ctx, running, baseTime, startedAt, accumulated);

        } else {
            // action not supported in the current state
            return;
        }

        // publish the updated state
        Stopwatch stopwatch = TimeRecordRepository.getCurrentRecord(ctx, true);
        TimeRecordRepository
                .publishRecord(ctx, stopwatch);
    }

    public static void resumeTracking(
            Context ctx, ContentResolver cr, String defaultDescription, String defaultTag,
            boolean offsetExists) {

        // Inserts the new record and stores its id as the base id used for saving the current
        // state.
        long insertedRecordId = TimeRecordRepository.insertRecord(
                cr, defaultDescription, defaultTag);
        // "f-current-id" is set only when no offset exists, while AppPreferences.saveCurrentId always runs.
        if (!offsetExists) {
            AppPreferences.config(ctx).edit().putLong("f-current-id", insertedRecordId).commit();
        }
        // base_id for saving current state
        AppPreferences.saveCurrentId(ctx, insertedRecordId);
    }

    /**
     * Hides widgets, finishes the record at now (truncated to the second) or at the accumulated
     * value, then removes both the "current-id" and "f-current-id" preferences.
     */
    public static void stopTracking(Context ctx, boolean running, long baseTime, long startedAt,
                                     long accumulated) {

        WidgetUpdater.hideWidgets(ctx);

        // if running then finish now, otherwise use the accumulated time
        long finishTime;
        if (running) {
            finishTime = TimeRecordUtils.nowTruncatedToSecond();
        } else {
            finishTime = accumulated;
        }
        TimeRecordRepository.finishRecord(
                ctx, baseTime, finishTime);

        // forget current id
        AppPreferences.config(ctx).edit().remove("current-id").commit();
        // forget last id
        AppPreferences.config(ctx).edit().remove("f-current-id").commit();
    }
}
