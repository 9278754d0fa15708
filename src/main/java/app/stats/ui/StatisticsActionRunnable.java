/*
 * Runs one of two deferred actions for the statistics activity. An actionId of 0 starts a
 * StatisticsTask, and any other value restarts loader 0 with empty arguments.
 */
package app.stats.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import app.backup.StatisticsTask;

import com.rk.meldaro.StatisticsActivity;

public final class StatisticsActionRunnable implements Runnable {

	public final int                 actionId;
	public final StatisticsActivity activity;

	public StatisticsActionRunnable(StatisticsActivity activity, int actionId) {
		this.actionId = actionId;
		this.activity = activity;
	}

	@Override
	public void run() {
		switch (actionId) {
			case 0:
				new StatisticsTask(activity, 2131886651,
						2131886647).
						execute();
				break;
			default:
				// The activity is passed as the loader callbacks, so it receives the reloaded
				// results.
				Bundle loaderArgs = new Bundle();
				LoaderManager.getInstance(activity).restartLoader(0, loaderArgs, activity);
		}
	}
}
