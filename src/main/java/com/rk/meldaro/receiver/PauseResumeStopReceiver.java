package com.rk.meldaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rk.meldaro.service.PauseResumeStopWorker;

import java.util.HashMap;

import workmodel.Data;
import workmodel.WorkRequestResult;

import workmanager.WorkManagerHelper;

import app.billing2.WorkRequestBuilder;
import app.billing2.WorkSpec;

public class PauseResumeStopReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the extras that are present are copied into the worker input. The action is always
		// copied and may be null.
		HashMap<String, Object> input = new HashMap<String, Object>();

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
		Data.toByteArray(data);

		final WorkRequestBuilder builder = new WorkRequestBuilder(PauseResumeStopWorker.class);
		((WorkSpec) builder.workSpec).input = data;
		// The work is handed to the work manager instead of running inside onReceive, which has a
		// short time limit and does not keep the process alive.
		final WorkRequestResult myWork = builder.build();

		WorkManagerHelper.getInstance(context).enqueue(myWork);
	}
}
