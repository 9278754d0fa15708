/*
 * Supplies the wide and narrow layout ids of the plain pause/resume/stop widget to the shared
 * recording widget base class. Its view update only pushes the prepared RemoteViews and adds no
 * bindings of its own.
 */
package com.rk.meldaro.receiver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.rk.meldaro.R;

import app.widget.RecordingWidgetProvider;

public class PauseResumeStopWidgetProvider extends RecordingWidgetProvider {
	@Override
	public final int getWideLayoutId() {
		return R.layout.pause_resume_stop_widget;
	}

	@Override
	public final int getNarrowLayoutId() {
		return R.layout.pause_resume_stop_widget_narrow;
	}

	@Override
	public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
