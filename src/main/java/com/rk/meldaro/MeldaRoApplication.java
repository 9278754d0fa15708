/*
 * Sets up app-wide state when the process starts: it hands the application context to
 * WidgetUpdater, creates the notification channel on Android 8.0 and later, and queues one
 * WorkManager request. The request is enqueued under a fixed unique name with KEEP, so later
 * launches leave a queued request in place instead of replacing it. WorkManager takes its
 * configuration from getWorkManagerConfiguration through Configuration.Provider.
 */
package com.rk.meldaro;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.rk.meldaro.service.PauseResumeStopWorker;

import app.compat.PlatformCompat;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.billing2.WidgetUpdater;

public class MeldaRoApplication extends Application implements Configuration.Provider {

	@Override
	public final void onCreate() {
		super.onCreate();

		WidgetUpdater.context = getApplicationContext();

		Context applicationContext = getApplicationContext();
		int sdk = Build.VERSION.SDK_INT;
		// NotificationChannel exists only from API 26 (O), so earlier releases skip channel
		// creation entirely.
		if (sdk >= Build.VERSION_CODES.O) {
			PlatformCompat.noOp();
			NotificationChannel channel = PlatformCompat.createMeldaRoChannel(applicationContext.getString(R.string.notification_channel_name));
			channel.setDescription(applicationContext.getString(R.string.notification_channel_name));
			PlatformCompat.enableLights(channel);
			PlatformCompat.setLightColorBlue(channel);
			PlatformCompat.disableVibration(channel);
			((NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE))
					.createNotificationChannel(channel);
		}

		WorkManager workManager = WorkManager.getInstance(getApplicationContext());
		OneTimeWorkRequest.Builder pauseResumeStop = new OneTimeWorkRequest.Builder(PauseResumeStopWorker.class);
		TimeUnit unit = TimeUnit.DAYS;
		// 3650 days is about ten years. Because the work is unique with KEEP, each start does not
		// restart this delay.
		pauseResumeStop.setInitialDelay(3650L, unit);

		// Once the delay has passed, the request also waits until the device is charging.
		Constraints constraints = new Constraints.Builder().setRequiresCharging(true).build();
		pauseResumeStop.setConstraints(constraints);

		List pauseResumeStopContainer = Collections.singletonList(pauseResumeStop.build());
		// KEEP makes this call a no-op while work under this name is still pending.
		workManager.enqueueUniqueWork("appWidgetWorkerKeepEnabled", ExistingWorkPolicy.KEEP, pauseResumeStopContainer);
	}

	/**
	 * No library manifest is merged into this app, so WorkManager is configured here, on its first
	 * use, rather than by its startup initializer.
	 */
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
