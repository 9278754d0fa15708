/*
 * Carries out pause, resume, forced resume, widget or Tasker resume, and stop commands on the
 * tracking timer. onHandleIntent takes one snapshot of the timer state and filters by optional
 * match extras. It then dispatches on the intent action to startTimer and stopTimer, which insert
 * or end records and refresh widgets. Only a command that succeeds saves the new tracking state at
 * the end.
 */
package com.rk.meldaro.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rk.meldaro.util.CriteriaFormatter;
import com.rk.meldaro.util.ReminderUtils;
import com.rk.meldaro.util.TimerNotifier;
import com.rk.meldaro.util.TimerState;
import com.rk.meldaro.util.TrackingHelper;
import com.rk.meldaro.util.WidgetUpdater;

public class PauseResumeStopService extends IntentService {
	private static final String CLASS_NAME = PauseResumeStopService.class.getName();
	
	public PauseResumeStopService() {
		super(CLASS_NAME);
	}
	
	// Internal methods
	private String resolveDescription(String presetDescription) {
		String description;
		// Null, empty or whitespace-only input falls back to the default description; any other
		// input comes back trimmed, so "  Run " becomes "Run".
		if (TextUtils.isEmpty(presetDescription) || (description = presetDescription.trim()).length() == 0) {
			description = CriteriaFormatter.getDefaultDescription(getResources());
		}
		
		return description;
	}
	
	private void startTimer(Context context, ContentResolver resolver, String description, String tag, boolean paused) {
		// A record started while paused is still inserted and shown, but it is not made the
		// widget's current record.
		long recordId = TrackingHelper.insertRecord(resolver, description, tag);
		if (!paused)
			WidgetUpdater.setCurrentRecord(context, recordId);
		WidgetUpdater.updateRecord(context, recordId);
	}
	
	private void stopTimer(Context context, boolean running, long recordId, long startTime, long paused) {
		ReminderUtils.cancelReminder(context);
		
		// A running timer ends now, a paused one ends at its pause time
		TrackingHelper.stopRecord(context, recordId, startTime, running ? CriteriaFormatter.now() : paused);
		WidgetUpdater.updateWidgets(context);
		WidgetUpdater.updateWidgetState(context);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Context appContext = getApplicationContext();
		ContentResolver resolver = appContext.getContentResolver();
		// State is read only once here; every branch below keeps using these values, even after
		// stopTimer has ended the record.
		TimerState timerState = TrackingHelper.getTimerState(appContext);
		String description = timerState.getDescription();
		String tag = timerState.getTag();
		boolean timerRunning = timerState.isRunning();
		long recordId = timerState.getRecordId();
		long startTime = timerState.getStartTime();
		long paused = timerState.getPauseTime();
		boolean isPaused = timerState.isPaused();
		
		if (intent.hasExtra("arg-match-description") || intent.hasExtra("arg-match-tag")) {
			String matchDescription = intent.getStringExtra("arg-match-description");
			String matchTag = intent.getStringExtra("arg-match-tag");
			boolean descriptionMatches = TextUtils.isEmpty(matchDescription) || TextUtils.equals(matchDescription, description);
			boolean tagMatches = TextUtils.isEmpty(matchTag) || TextUtils.equals(matchTag, tag);
			if (!descriptionMatches || !tagMatches)
				return;
		}
		
		// The current timer's values take precedence over the intent's arguments; the intent's
		// description and tag are used only when the state has none.
		description = resolveDescription(description != null ? description : intent.getStringExtra("arg-description"));
		tag = tag != null ? tag : intent.getStringExtra("arg-tag");
		
		String action = intent.getAction();
		boolean success = false;
		
		if ("pause".equals(action)) {
			// Pause can't be called if not running
			if (timerRunning) {
				// Simply pause recording
				TrackingHelper.pauseRecord(resolver, recordId);
				TimerNotifier.updateNotification(appContext, new long[] { recordId });
				success = true;
			}
		} else if ("resume".equals(action)) {
			// Resume can't be called if already running
			if (!timerRunning) {
				startTimer(appContext, resolver, description, tag, isPaused);
				success = true;
			}
		} else if ("resume_force".equals(action)) {
			// Any active timer that has a record is ended first. A new timer then starts from the
			// intent's own description and tag, ignoring the current ones.
			if ((timerRunning || isPaused) && 0 != recordId) {
				stopTimer(appContext, timerRunning, recordId, startTime, paused);
			}
			
			description = resolveDescription(intent.getStringExtra("arg-description"));
			tag = intent.getStringExtra("arg-tag");
			startTimer(appContext, resolver, description, tag, isPaused);
			success = true;
		} else if (("resume_from_widget".equals(action) || "resume_from_tasker".equals(action))) {
			success = true;
			String userDescription = intent.getStringExtra("arg-description");
			String userTag = intent.getStringExtra("arg-tag");
			
			boolean isCurrent = false;
			if (timerRunning || isPaused) {
				// Check if the current timer matches the description/tag of the timer that is to be started
				String oldDescription = timerState.getDescription();
				String oldTag = timerState.getTag();
				boolean sameDescription = TextUtils.isEmpty(userDescription) || TextUtils.equals(userDescription, oldDescription);
				boolean sameTag = TextUtils.isEmpty(userTag) || TextUtils.equals(userTag, oldTag);
				isCurrent = sameDescription && sameTag;
			}
			
			description = resolveDescription(userDescription);
			
			// Traced widget cases: running and current gives a stop with no restart, so tapping
			// toggles that timer off. Running and different gives a stop then a start. Paused and
			// current gives a start only. Paused and different gives a stop then a start. Idle
			// gives a start only.
			if ("resume_from_widget".equals(action)) {
				// Stop the current timer if it is running, or if it is paused with a different description or tag
				if ((timerRunning || (isPaused && !isCurrent)) && 0 != recordId) {
					stopTimer(appContext, timerRunning, recordId, startTime, paused);
				}
				
				// Start a new timer unless the same timer is already running
				if (!timerRunning || (isPaused && isCurrent) || !isCurrent) {
					startTimer(appContext, resolver, description, userTag, isPaused);
				}
			} else {
				// Check whether resume from Tasker can be performed immediately or we must stop the currently
				// recorded task 
				if (timerRunning) {
					if (!isCurrent) {
						stopTimer(appContext, timerRunning, recordId, startTime, paused);
						startTimer(appContext, resolver, description, userTag, isPaused);
					}
				} else if (isPaused) {
					if (!isCurrent)
						stopTimer(appContext, timerRunning, recordId, startTime, paused);
					
					startTimer(appContext, resolver, description, userTag, isPaused);
				} else {
					// Start the new timer straight away
					startTimer(appContext, resolver, description, userTag, isPaused);
				}
			}
		} else if ("stop".equals(action)) {
			stopTimer(appContext, timerRunning, recordId, startTime, paused);
			success = true;
		}
		
		// An action that is unknown, or not allowed in the current state, leaves the saved state
		// unchanged.
		if (success) {
			TrackingHelper.saveState(appContext, TrackingHelper.getState(appContext, true));
		}
	}

}
