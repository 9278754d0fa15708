package notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.rk.meldaro.R;
import com.rk.meldaro.receiver.PauseResumeStopReceiver;

/**
 * Fills the recording notification layouts, pause_resume_stop_notif and pause_resume_stop_notif_big.
 */
public final class RemoteViewsHelper {

	/**
	 * Title, chronometer from base (ticking only while running), the reminder interval text (hidden
	 * when null or empty) and the pause or resume button next to stop, each sent to
	 * PauseResumeStopReceiver.
	 */
	public static void bindNotificationViews(final Context context, final RemoteViews views, final long base,
			final String title, final String durationText, final boolean running) {
		views.setTextViewText(R.id.text_view_description, title);
		views.setChronometer(R.id.text_view_iteration, base, null, running);

		if (TextUtils.isEmpty(durationText)) {
			views.setViewVisibility(R.id.text_view_reminder, View.GONE);
		} else {
			views.setTextViewText(R.id.text_view_reminder, durationText);
			views.setViewVisibility(R.id.text_view_reminder, View.VISIBLE);
		}

		views.setViewVisibility(R.id.button_pause, running ? View.VISIBLE : View.GONE);
		views.setViewVisibility(R.id.button_resume, running ? View.GONE : View.VISIBLE);
		views.setOnClickPendingIntent(R.id.button_pause, broadcast(context, "pause"));
		views.setOnClickPendingIntent(R.id.button_resume, broadcast(context, "resume"));
		views.setOnClickPendingIntent(R.id.button_stop, broadcast(context, "stop"));
	}

	/** Request code 1 keeps these apart from the widgets' intents of the same actions. */
	public static PendingIntent broadcast(final Context context, final String action) {
		final Intent intent = new Intent(context, PauseResumeStopReceiver.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
