/*
 * Runs a configured Tasker/Locale setting when the host fires it. The receiver validates the
 * stored bundle and reads the action code and the description and tag filters. Reminder and note
 * actions (codes 5, 6 and 7) become a one-time WorkManager job for ModifyTrackingWorker, with
 * their arguments in the input data. All other actions are sent as a broadcast to
 * PauseResumeStopReceiver, with the operation as the intent action.
 */
package com.rk.meldaro.tasker;

import util.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.TextUtils;

import com.rk.meldaro.receiver.PauseResumeStopReceiver;
import com.rk.meldaro.service.ModifyTrackingWorker;

import java.util.HashMap;

import androidx.work.Data;
import n0.SettingBundle;

import mapping.ActionTypeMapper;

import androidx.work.WorkManager;

import androidx.work.OneTimeWorkRequest;

public final class TaskerSettingPluginReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		// Any other intent action is ignored.
		if(!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
		{
			// Unknown intent
			return;
		}

		AppPreferences.clearIfUnreadable(intent.getExtras());

		// Get bundle
		final Bundle b = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		AppPreferences.clearIfUnreadable(b);

		// Any bundle that fails the SettingBundle.isValid check is ignored.
		if(!SettingBundle.isValid(b))
		{
			return;
		}

		final int action_code = StringUtils.actionCode(b.getString("com.rk.meldaro.extra.ACTION"));
		final String matching_description = b.getString("com.rk.meldaro.extra.DESCRIPTION");
		final String matching_tag = b.getString("com.rk.meldaro.extra.TAG");

		// Reminder and note actions are handled by the worker
		if((action_code == 7) ||
				(action_code == 5) ||
				(action_code == 6))
		{
			// The arguments are collected in a map and become the worker's input data. The action
			// name tells the worker what to do.
			final HashMap<String, Object> map_args = new HashMap<>();

			switch(ActionTypeMapper.toIndex(action_code))
			{
			case 4:
				final long reminder = b.getLong("com.rk.meldaro.extra.REMINDER");
				final boolean reminder_is_repeating = b.getBoolean("com.rk.meldaro.extra.REMINDER_REPEATING");

				map_args.put("arg-action", "ADD-REMINDER");

				// The repeat flag is passed as a mode: 1 for repeating, 0 for one-shot.
				map_args.put("arg-rem-mode", (reminder_is_repeating ? 1 : 0));
				map_args.put("arg-rem-time", reminder);

				break;

			case 5:
				map_args.put("arg-action", "REMOVE-REMINDER");
				break;

			case 6:
				final String note = b.getString("com.rk.meldaro.extra.NOTE");
				map_args.put("arg-action", "ADD-NOTE");
				map_args.put("arg-note", note);
				break;
			}

			if(!TextUtils.isEmpty(matching_description))
			{
				map_args.put("arg-match-description", matching_description);
			}
			if(!TextUtils.isEmpty(matching_tag))
			{
				map_args.put("arg-match-tag", matching_tag);
			}

			final Data inputData = new Data(map_args);
			// The returned bytes are discarded.
			Data.toByteArrayInternal(inputData);
			final WorkManager workManager = WorkManager.getInstance(context);
			final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ModifyTrackingWorker.class);
			builder.setInputData(inputData);
			workManager.enqueue(builder.build());
		}
		else
		{
			// Stays null if the index matches none of the four cases. The broadcast is then sent
			// with a null action.
			String operation = null;

			switch(ActionTypeMapper.toIndex(action_code))
			{
			case 0:
				// Index 0, the start action, is sent as "resume_from_tasker" rather than a
				// separate start operation.
				operation = "resume_from_tasker";
				break;

			case 1:
				operation = "stop";
				break;

			case 2:
				operation = "pause";
				break;

			case 3:
				operation = "resume";
				break;
			}

			final Intent myIntent = new Intent(context.getApplicationContext(), PauseResumeStopReceiver.class);
			myIntent.setAction(operation);

			if(!TextUtils.isEmpty(matching_description))
			{
				myIntent.putExtra("arg-description", matching_description);
			}
			if(!TextUtils.isEmpty(matching_tag))
			{
				myIntent.putExtra("arg-tag", matching_tag);
			}

			// Stop, pause and resume also carry the filters under the match-prefixed keys, besides
			// the plain ones added above.
			switch(ActionTypeMapper.toIndex(action_code))
			{
			case 1:
			case 2:
			case 3:
				if(!TextUtils.isEmpty(matching_description))
				{
					myIntent.putExtra("arg-match-description", matching_description);
				}
				if(!TextUtils.isEmpty(matching_tag))
				{
					myIntent.putExtra("arg-match-tag", matching_tag);
				}
				break;
			}

			context.sendBroadcast(myIntent);
		}
	}

}
