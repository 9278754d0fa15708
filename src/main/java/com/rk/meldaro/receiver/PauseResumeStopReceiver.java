/*
 * Turns a broadcast into background work. The intent's action and any of five optional string
 * extras are copied into WorkManager input data, and one PauseResumeStopWorker run is enqueued to
 * act on them.
 */
package com.rk.meldaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rk.meldaro.service.PauseResumeStopWorker;

import java.util.HashMap;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import androidx.work.WorkManager;

public class PauseResumeStopReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		HashMap<String, Object> input = new HashMap<String, Object>();

		// Extras are copied only when present, so absent keys stay absent in the input rather than
		// mapping to null. The action is always stored, even when it is null.
		if (intent.hasExtra("arg-base"))
			input.put("arg-base", intent.getStringExtra("arg-base"));

		if (intent.hasExtra("arg-description"))
			input.put("arg-description", intent.getStringExtra("arg-description"));

		if (intent.hasExtra("arg-tag"))
			input.put("arg-tag", intent.getStringExtra("arg-tag"));

		if (intent.hasExtra("arg-match-description"))
			input.put("arg-match-description", intent.getStringExtra("arg-match-description"));

		if (intent.hasExtra("arg-match-tag"))
			input.put("arg-match-tag", intent.getStringExtra("arg-match-tag"));

		input.put("arg-action", intent.getAction());

		final Data data = new Data(input);
		Data.toByteArrayInternal(data);

		final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PauseResumeStopWorker.class);
		builder.setInputData(data);
		final OneTimeWorkRequest myWork = builder.build();

		WorkManager.getInstance(context).enqueue(myWork);
	}
}
