/*
 * Handles a fired alarm. It builds an ongoing notification showing the current record and the
 * alarm's duration text, with sound and vibration chosen from the config preferences. It then
 * refreshes or deletes the alarm's row in the NotificationContract provider, depending on whether
 * the alarm repeats, and can also send an external alert. The record is read once from
 * TimeRecordRepository, and that state drives the icon, the views and the alert's elapsed value.
 */
package com.rk.meldaro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.media.session.AppPreferences;
import android.text.SpannableStringBuilder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rk.meldaro.MainActivity;
import com.rk.meldaro.R;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import notifications.RemoteViewsHelper;

import app.meldaro.db.NotificationContract;

import app.billing2.WidgetUpdater;

import app.backup2.DurationText;
import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;
import app.backup2.ViewConfig;

public class TimeAlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        final String durationPlural = context.getString(R.string.duration_plural);
        final String durationSingular = context.getString(R.string.duration_single);
        final String minutesPlural = context.getString(R.string.minutes_plural);
        final String minutesSingle = context.getString(R.string.minutes_single);

        // The "time" extra defaults to 0 when absent. The DurationText labels come from the four
        // plural and singular strings above, and its toString becomes the duration shown in both
        // notification views and in the alert title.
        long alarmDuration = intent.getLongExtra("time", TimeUnit.MINUTES.toSeconds(0));
        DurationText alarmTime = new DurationText();
        alarmTime.durationMillis = alarmDuration;
        alarmTime.hoursPlural = durationPlural;
        alarmTime.hourSingular = durationSingular;
        alarmTime.minutesPlural = minutesPlural;
        alarmTime.minuteSingular = minutesSingle;

        // A negative notifId, including the -1 default, means there is no stored alarm row, so the
        // repeat and delete steps below are skipped.
        long notifId = intent.getLongExtra("notifId", -1);
        boolean mRepeat = intent.getBooleanExtra("repeat", false);

        Stopwatch record = TimeRecordRepository.getCurrentRecord(context, false);

        long elapsedTime = record.elapsedTime();

        long alarmNotifTime;

        // Worked value: startedAt 1000, now 1600 and baseOffset 200 give 800. In state 2 only the
        // stored offset counts, and any other state gives 0. This value is used only in the
        // external alert body.
        if (record.isRunning()) {
            alarmNotifTime = TimeRecordUtils.nowTruncatedToSecond() - record.startedAt + record.baseOffset;
        }
        else if (2 == record.state) {
            alarmNotifTime = record.baseOffset;
        } else {
            alarmNotifTime = 0;
        }
        String title = record.name;

        boolean mIsRunning = record.isRunning();
        String mDuration = alarmTime.toString();

        // create the notification
        int icon = mIsRunning ? R.drawable.ic_stat_running : R.drawable.ic_stat_not_running;

        // The builder sets only the channel, icon and time; the layouts, intent and flags are
        // assigned directly to the built Notification's fields.
        Notification notification = new NotificationCompat.Builder(context, WidgetUpdater.CHANNEL_ID).setSmallIcon(icon).setWhen(System.currentTimeMillis()).build();

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.pause_resume_stop_notif);
        RemoteViewsHelper.bindNotificationViews(context, contentView, elapsedTime, title, mDuration, mIsRunning);
        notification.contentView = contentView;

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;

        // The ongoing flag keeps the user from swiping the notification away.
        notification.flags |=  Notification.FLAG_ONGOING_EVENT;

        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        // Sound and vibration both default to on. A stored notification-sound URI replaces the
        // default sound; without one, DEFAULT_SOUND is added to the defaults bitmask.
        if (preferences.getBoolean("is-sound", true)) {
            String ringtoneUriSetting = AppPreferences.config(context).getString("notification-sound", null);
            Uri ringtoneUri = ringtoneUriSetting == null ? null : Uri.parse(ringtoneUriSetting);

            if (ringtoneUri == null)
                notification.defaults |= Notification.DEFAULT_SOUND;
            else
                notification.sound = ringtoneUri;
        }
        if (preferences.getBoolean("is-vibration", true)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        RemoteViews bigContentView = new RemoteViews(context.getPackageName(), R.layout.pause_resume_stop_notif_big);
        RemoteViewsHelper.bindNotificationViews(context, bigContentView, elapsedTime, title, mDuration, mIsRunning);
        notification.bigContentView = bigContentView;

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is fixed at 1, any notification already posted with id 1 is replaced
        // instead of a new one being stacked.
        nm.notify(1, notification);

        if (mRepeat) {
            // A repeating alarm keeps its row, but its created column is set to now in the storage
            // date format. The widget is refreshed after the change.
            if (0 <= notifId) {
                ContentValues values = new ContentValues();
                values.put("created", TimeRecordUtils.getStorageDateFormat().format(new Date()));

                ContentResolver cr = context.getContentResolver();
                cr.update(ContentUris.withAppendedId(NotificationContract.CONTENT_URI, notifId), values, null, null);
                WidgetUpdater.refresh(context);
            }
        }
        else {
            // delete notification
            if (0 <= notifId) {
                // A one-shot alarm's row is removed once it has fired, and then the widget is
                // refreshed.
                ContentResolver cr = context.getContentResolver();
                cr.delete(ContentUris.withAppendedId(NotificationContract.CONTENT_URI, notifId), null, null);
                WidgetUpdater.refresh(context);
            }
        }

        // Off by default. The body is the formatted elapsed value, " - " and the record name. The
        // payload is a JSON array holding one title/body object, sent as an implicit broadcast to
        // any app that listens for it.
        if (preferences.getBoolean("is-pebble-alert", false)) {
            ViewConfig viewConfig = new ViewConfig(TimeRecordUtils.baseSpanStyle);
            viewConfig.marginStart = AppPreferences.unitMarginStart(context);
            viewConfig.marginEnd = AppPreferences.unitMarginEnd(context);

            SpannableStringBuilder text = new SpannableStringBuilder();
            TimeRecordUtils.appendDuration(alarmNotifTime, text, viewConfig);
            text.append(" - ").append(title);

            Resources res = context.getResources();

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("title", res.getString(R.string.duration_plural_pebble, mDuration));
            data.put("body", text.toString());
            final JSONObject jsonData = new JSONObject(data);
            final String notificationData = new JSONArray().put(jsonData).toString();

            Intent i = new Intent("com.getpebble.action.SEND_NOTIFICATION");
            i.putExtra("messageType", "PEBBLE_ALERT");
            i.putExtra("sender", res.getString(R.string.pebble_sender));
            i.putExtra("notificationData", notificationData);
            context.sendBroadcast(i);
        }
    }
}
