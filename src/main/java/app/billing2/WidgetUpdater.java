package app.billing2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rk.meldaro.MainActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.receiver.TimeAlarmReceiver;

import app.meldaro.db.NotificationContract;
import notifications.RemoteViewsHelper;

/**
 * The ongoing recording notification (id 1) and the reminder alarm. Not related to the font
 * callbacks of the same name in app.fonts2.
 */
public final class WidgetUpdater {

	/** The channel that MeldaRoApplication creates. */
	public static final String CHANNEL_ID = "meldaro_notification_channel";

	/** The application context, set first thing in MeldaRoApplication.onCreate. */
	public static Context context;

	/**
	 * Shows or replaces the ongoing notification of the current record: its name, a chronometer
	 * from base (ticking only while running), and pause or resume next to stop.
	 */
	public static void updateRecord(final Context ctx, final String name, final long base, final boolean running) {
		final RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.pause_resume_stop_notif);
		RemoteViewsHelper.bindNotificationViews(ctx, contentView, base, name, null, running);
		final RemoteViews bigContentView = new RemoteViews(ctx.getPackageName(), R.layout.pause_resume_stop_notif_big);
		RemoteViewsHelper.bindNotificationViews(ctx, bigContentView, base, name, null, running);

		final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final Notification notification = new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(running ? R.drawable.ic_stat_running : R.drawable.ic_stat_not_running)
				.setCustomContentView(contentView)
				.setCustomBigContentView(bigContentView)
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.build();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
	}

	/**
	 * Sets the alarm for the next reminder: the first notification row in due order, due at
	 * created + in_duration. TimeAlarmReceiver gets its interval ("time"), row id and repeat flag.
	 * With no row left, the alarm is cancelled.
	 */
	public static void refresh(final Context ctx) {
		final Cursor c = ctx.getContentResolver().query(NotificationContract.CONTENT_URI,
				new String[] {"_id", "in_duration", "created", "repeat"}, null, null, null);
		try {
			if (c.moveToFirst()) {
				final Intent alarm = new Intent(ctx, TimeAlarmReceiver.class);
				alarm.putExtra("notifId", c.getLong(0));
				alarm.putExtra("time", c.getLong(1));
				alarm.putExtra("repeat", 0 != c.getInt(3));
				final PendingIntent operation = PendingIntent.getBroadcast(ctx, 0, alarm,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
						.set(AlarmManager.RTC_WAKEUP, c.getLong(2) + c.getLong(1), operation);
			} else {
				hideWidgets(ctx);
			}
		} finally {
			c.close();
		}
	}

	/** Cancels the pending reminder alarm, if any. */
	public static void hideWidgets(final Context ctx) {
		final PendingIntent operation = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, TimeAlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
	}
}
