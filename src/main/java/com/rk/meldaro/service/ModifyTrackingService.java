/*
 * Applies reminder and note commands to the timer that is currently tracked. The intent's action
 * chooses between adding a reminder, removing reminders and adding a note. Optional match extras
 * limit the command to a timer with that description and tag. An unknown action does nothing.
 */
package com.rk.meldaro.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.rk.meldaro.data.NoteTable;
import com.rk.meldaro.data.ReminderTable;
import com.rk.meldaro.util.ReminderUtils;
import com.rk.meldaro.util.TimerState;
import com.rk.meldaro.util.TrackingHelper;

public class ModifyTrackingService extends IntentService {

	public ModifyTrackingService() {
		super(ModifyTrackingService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		String matchDescription = intent.getStringExtra("arg-match-description");
		String matchTag = intent.getStringExtra("arg-match-tag");
		
		TimerState curState = TrackingHelper.getTimerState(this);
		// A missing or empty match value accepts any current value, so an intent without match
		// extras always goes through.
		boolean descriptionMatches = TextUtils.isEmpty(matchDescription) || TextUtils.equals(matchDescription, curState.getDescription());
		boolean tagMatches = TextUtils.isEmpty(matchTag) || TextUtils.equals(matchTag, curState.getTag());
		if (!descriptionMatches || !tagMatches)
			return;
		
		if ("ADD-REMINDER".equals(action)) {
			int repeatMode = intent.getIntExtra("arg-rem-mode", 0);
			long repeatDuration = intent.getLongExtra("arg-rem-time", 0);
			// With a zero interval or a stopped timer there is nothing to remind about, so no row
			// is inserted and nothing is scheduled.
			if (0 == repeatDuration || curState.isStopped())
				return;
			
			long recordId = curState.getRecordId();
			ContentValues params = new ContentValues();
			params.put("record_id", recordId);
			params.put("in_duration", repeatDuration);
			params.put("repeat", repeatMode);
			getContentResolver().insert(ReminderTable.CONTENT_URI, params);
			
			ReminderUtils.scheduleReminder(this);
		} else if ("REMOVE-REMINDER".equals(action)) {
			// The null selection deletes every reminder row, not only the rows of the current
			// record.
			getContentResolver().delete(ReminderTable.CONTENT_URI, null, null);
			ReminderUtils.cancelReminder(this);
		} else if ("ADD-NOTE".equals(action)) {
			String noteContent = intent.getStringExtra("arg-note");
			if (TextUtils.isEmpty(noteContent) || curState.isStopped())
				return;
			
			long recordId = curState.getRecordId();
			ContentValues params = new ContentValues(2);
			params.put("record_id", recordId);
			params.put("content", noteContent);
			getContentResolver().insert(NoteTable.CONTENT_URI, params);
		}
	}

}
