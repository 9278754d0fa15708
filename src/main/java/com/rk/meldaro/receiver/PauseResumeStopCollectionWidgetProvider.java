/*
 * Binds a scrollable list widget. Each widget instance gets a PauseResumeStopCollectionService
 * adapter for its items and a shared click template that broadcasts to PauseResumeStopReceiver.
 * After an update, the list data of every given widget is marked changed so the items reload.
 */
package com.rk.meldaro.receiver;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.rk.meldaro.R;
import com.rk.meldaro.service.PauseResumeStopCollectionService;

import app.widget.RecordingWidgetProvider;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PauseResumeStopCollectionWidgetProvider extends RecordingWidgetProvider {
    @Override
    public final int getWideLayoutId() {
    	return R.layout.pause_resume_stop_widget_collection;
    }

    @Override
    public final int getNarrowLayoutId() {
    	return R.layout.pause_resume_stop_widget_collection_narrow;
    }

    @Override
    public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
    	Intent serviceIntent = new Intent(context, PauseResumeStopCollectionService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Encoding the intent into its own data URI makes the intents for different widget ids
        // unequal. Intent equality ignores extras, so without this the system could reuse one
        // adapter for every widget.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(appWidgetId, R.id.widget_list, serviceIntent);
        views.setEmptyView(R.id.widget_list, R.id.empty_view);

        Intent clickIntent = new Intent(context, PauseResumeStopReceiver.class);
        clickIntent.setAction("resume_force");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // The template must be mutable so each list item's fill-in intent can be merged into it.
        // The action resume_force and the widget id are the defaults that those fill-in values are
        // added to.
        final PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(R.id.widget_list, clickPendingIntentTemplate);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAfterUpdate(AppWidgetManager appWidgetManager, int[] appWidgetIdList) {
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIdList, R.id.widget_list);
    }
}
