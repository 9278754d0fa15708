package com.rk.meldaro;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import collections.CollectionUtils;
import collections.EmptyCollections;
import collections.MapSizing;

import com.rk.meldaro.service.PauseResumeStopWorker;

import app.compat.PlatformCompat;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import scheduling.WorkEnqueuer;
import scheduling.WorkManagerHelper;

import app.billing2.WidgetUpdater;
import app.billing2.WorkRequestBuilder;
import app.billing2.WorkSpec;

import work.Constraints;

/**
 * Runs at every process start. It sets the shared app context, creates the notification channel
 * and enqueues the keep-enabled work.
 */
public class MeldaRoApplication extends Application {

	@Override
	public final void onCreate() {
		super.onCreate();

		// Assigned before anything else here that might use WidgetUpdater.
		WidgetUpdater.appContext = getApplicationContext();

		Context applicationContext = getApplicationContext();
		int sdk = Build.VERSION.SDK_INT;
		// Notification channels exist only from Android O (API 26); older versions skip this
		// block.
		if (sdk >= Build.VERSION_CODES.O) {
			PlatformCompat.prepare();
			NotificationChannel channel = PlatformCompat.newChannel(applicationContext.getString(R.string.notification_channel_name));
			channel.setDescription(applicationContext.getString(R.string.notification_channel_name));
			PlatformCompat.configureLights(channel);
			PlatformCompat.configureVibration(channel);
			PlatformCompat.configureSound(channel);
			((NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE))
					.createNotificationChannel(channel);
		}

		WorkManagerHelper workManager = WorkManagerHelper.getInstance(getApplicationContext());
		WorkRequestBuilder pauseResumeStop = new WorkRequestBuilder(PauseResumeStopWorker.class);
		TimeUnit unit = TimeUnit.DAYS;
		((WorkSpec) pauseResumeStop.workSpec).initialDelay = unit.toMillis(3650L);
		// Guards that now plus the delay cannot pass Long.MAX_VALUE. With ten years this check
		// never throws.
		if (Long.MAX_VALUE - System.currentTimeMillis() <= ((WorkSpec) pauseResumeStop.workSpec).initialDelay) {
			throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
		}

		// triggers is never filled, so triggerSet always ends up as the empty set.
		LinkedHashSet triggers = new LinkedHashSet<>();
		Set triggerSet;
		if (sdk >= Build.VERSION_CODES.N) {
			triggerSet = EmptyCollections.EMPTY_SET;
			int size = triggers.size();
			if (size != 0) {
				if (size != 1) {
					LinkedHashSet copy = new LinkedHashSet<>(MapSizing.capacityFor(triggers.size()));
					triggerSet = copy;
					CollectionUtils.copyInto(triggers, copy);
				} else {
					triggerSet = Collections.singleton(triggers instanceof List ? ((List) triggers).get(0) : triggers.iterator().next());
				}
			}
		} else {
			triggerSet = EmptyCollections.EMPTY_SET;
		}
		Constraints constraints = new Constraints(1, true, false, false, false, -1L, -1L, triggerSet);
		((WorkSpec) pauseResumeStop.workSpec).constraints = constraints;

		List pauseResumeStopContainer = Collections.singletonList(pauseResumeStop.build());
		// Enqueued on every process start under the name "appWidgetWorkerKeepEnabled".
		new WorkEnqueuer(workManager, "appWidgetWorkerKeepEnabled", pauseResumeStopContainer).enqueue();
	}
}
