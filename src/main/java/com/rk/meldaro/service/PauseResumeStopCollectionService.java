/*
 * Hands the widget collection a PauseResumeStopViewsFactory that holds the application context.
 */
package com.rk.meldaro.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

import widget.PauseResumeStopViewsFactory;

/**
 * Provides remote views for the collection.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PauseResumeStopCollectionService extends RemoteViewsService {

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        final Context appCtx = getApplicationContext();
        PauseResumeStopViewsFactory w = new PauseResumeStopViewsFactory();
        // The context is assigned as a field after construction, and the application context is
        // used rather than the service itself.
        w.context = appCtx;
        return w;
    }
}
