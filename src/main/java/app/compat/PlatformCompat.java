/*
 * Static one-line forwarders to platform APIs: job storage and battery constraints, broadcast
 * receiver registration, the configuration color mode, notification channels and out-clipping on a
 * Canvas. None of them checks the API level. Callers must only reach them on versions where the
 * underlying call exists.
 */
package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class PlatformCompat {
    public static void requireStorageNotLow(JobInfo.Builder builder, boolean required) {
        builder.setRequiresStorageNotLow(required);
    }

    public static void requireBatteryNotLow(JobInfo.Builder builder, boolean batteryNotLow) {
        builder.setRequiresBatteryNotLow(batteryNotLow);
    }

    public static void registerBillingReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        // Because of the broadcast permission, only senders holding it reach the receiver; the
        // null scheduler runs onReceive on the main thread.
        context.registerReceiver(receiver, intentFilter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    public static void setColorMode(Configuration overrideConfiguration, int colorMode) {
        overrideConfiguration.colorMode = colorMode;
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager manager) {
        // Returns null when no channel with that id has been created.
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * This and the next factory only build the channel object; it takes effect once passed to
     * NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createAvailabilityChannel(String messageChannelDeviceName) {
        return new NotificationChannel("com.google.android.gms.availability", messageChannelDeviceName, 4);
    }

    public static NotificationChannel createMeldaRoChannel(String name) {
        return new NotificationChannel("meldaro_notification_channel", name, 2);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void setLightColorBlue(NotificationChannel channel) {
        channel.setLightColor(-16776961);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void clipOutRect(Canvas canvas, RectF clipRectF) {
        canvas.clipOutRect(clipRectF);
    }

    public static void noOp() {
    }
}
