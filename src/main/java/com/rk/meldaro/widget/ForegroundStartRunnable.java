/*
 * One Runnable that does one of two deferred jobs, chosen by kind at construction. It either
 * retries PaddedRecyclerView.flickerItemWhenIdle or calls startForeground on a
 * SystemForegroundService. The four fields are shared by both jobs and mean different things for
 * each kind.
 */
package com.rk.meldaro.widget;

import android.app.Notification;
import android.os.Build;

import androidx.work.impl.foreground.SystemForegroundService;

import app.stats.ui.StatisticsAdapter;

public final class ForegroundStartRunnable implements Runnable {
    // 0: retry flickering a list item, 1: start a foreground service
    public final int kind;
    public final Object target;
    public final int notificationId;
    public final Object notification;
    public final int serviceType;

    public ForegroundStartRunnable(SystemForegroundService systemForegroundService,
                                   int id, Notification notification, int serviceType) {
        this.kind = 1;
        this.target = systemForegroundService;
        this.notificationId = id;
        this.notification = notification;
        this.serviceType = serviceType;
    }

    /**
     * For this kind, notificationId holds the adapter position, serviceType the attempt count, and
     * notification the adapter.
     */
    public ForegroundStartRunnable(PaddedRecyclerView maxWidthRecyclerView, int i, int flickCount, StatisticsAdapter statisticsAdapter) {
        this.kind = 0;
        this.target = maxWidthRecyclerView;
        this.notificationId = i;
        this.serviceType = flickCount;
        this.notification = statisticsAdapter;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                final PaddedRecyclerView maxWidthRecyclerView = (PaddedRecyclerView) this.target;
                final int i = this.notificationId;
                // Adding one on each retry is what lets flickerItemWhenIdle stop once the count
                // reaches 10.
                final int flickCount = this.serviceType + 1;
                maxWidthRecyclerView.flickerItemWhenIdle(i, flickCount, (StatisticsAdapter) this.notification);
            }
            // Any kind other than 0 lands here, though the constructors only ever set 0 or 1.
            default -> {
                int i = Build.VERSION.SDK_INT;
                // The three-argument startForeground that takes a service type exists from API 29;
                // older versions get the two-argument form.
                if (i >= 29) {
                    ((SystemForegroundService) target).startForeground(notificationId, (Notification) notification, serviceType);
                } else {
                    ((SystemForegroundService)target).startForeground(notificationId, (Notification)notification);
                }
            }
        }
    }
}
