/*
 * Renders a time-recording widget from four instance fields: record state, chronometer base,
 * description and tag. onReceive fills them from the broadcast extras first, then from the
 * repository's current record, and finally from saved widget preferences with state 4. It then
 * calls super.onReceive, which dispatches update broadcasts to onUpdate. onUpdate builds one
 * RemoteViews per widget id of the concrete class, wires tap and pause/resume/stop PendingIntents
 * according to the state, and leaves applying the views to subclasses, which also supply the two
 * layout ids.
 */
package app.widget;

import static android.app.PendingIntent.FLAG_IMMUTABLE;
import static android.app.PendingIntent.FLAG_UPDATE_CURRENT;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;

import com.rk.meldaro.MainActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.WidgetDescrAndTagProviderActivity;
import com.rk.meldaro.receiver.PauseResumeStopReceiver;

import java.util.Random;

public abstract class RecordingWidgetProvider extends AppWidgetProvider {

	// 1 and 3: running, 2: paused, 4: no record running
	public int recordState;
	/**
	 * Holds "arg-base" or the current record's elapsedTime(); it is set to 0 in the idle state and
	 * is used as the chronometer base.
	 */
	public long baseTime;
	public String description;
	public String tag;

	@Override
	public final void onReceive(Context context, Intent intent) {

		// Missing keys default to state 4 and base 0, and leave description and tag null, which
		// triggers the fallbacks below.
		if (intent != null) {
			Bundle args = intent.getExtras();
			if (args != null) {
				Stopwatch pref = TimeRecordRepository.cachedRecord;
				recordState = args.getInt("arg_record_state", 4);
				baseTime = args.getLong("arg-base", 0);
				description = args.getString("arg-description");
				tag = args.getString("arg-tag");
			}
		}

		// The repository is consulted only when both values are missing; if the extras gave either
		// one, they are used as they are.
		if (description == null && tag == null) {

			final Stopwatch current = TimeRecordRepository.getCurrentRecord(context, false);
			// A record is used only while recording and not in state 4. Its name becomes the
			// description, and its description becomes the tag.
			if (current != null && current.isRecording() && 4 != current.state) {
				recordState = current.state;
				baseTime = current.elapsedTime();
				description = current.name;
				tag = current.description;
			}
		}

		// Still empty means idle: state 4, the saved description with the platform's untitled text
		// as default, the saved tag, and base 0.
		if (description == null && tag == null) {

			recordState = 4;

			final SharedPreferences pref = AppPreferences.config(context);
			description = pref.getString("l-w-descr", context.getString(android.R.string.untitled));
			tag = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("l-w-tag", null);

			baseTime = 0;
		} else {

			// Only values that came from the extras or the repository are passed on; the idle
			// branch reads "l-w-descr" and "l-w-tag" instead.
			AppPreferences.saveWidgetDescrAndTag(context, description, tag);
		}
		// This runs last so the fields are set before the framework dispatches to onUpdate.
		super.onReceive(context, intent);
	}


	@Override
	public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {

		// The widgetIds argument is ignored, and every widget of the concrete provider class is
		// redrawn.
		int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, getClass()));
		for (int appWidgetId : appWidgetIds) {
			Bundle options = manager.getAppWidgetOptions(appWidgetId);
			// With no options the category stays −1 and the narrow layout is chosen.
			int category = -1;

			if (options != null) {
				category = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
			}

			int layoutId;

			// lock screen widgets get their own layout
			if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
				// Only the keyguard host category gets the wide layout; the home screen and all
				// other hosts get the narrow one.
				layoutId = getWideLayoutId();
			} else {
				layoutId = getNarrowLayoutId();
			}
			final RemoteViews param = new RemoteViews(context.getPackageName(), layoutId);

			// One shared request code works here because this intent carries no per-widget extras.
			final PendingIntent serviceActivityIntent = PendingIntent.getActivity(
					context, 0, new Intent(context, MainActivity.class), FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);

			final int descrViewId;
			// In the idle state the editable text view is filled, so the tap target set below
			// shows the description.
			if (recordState == 4) {
				descrViewId = R.id.text_view_description_editable;
			} else {
				descrViewId = R.id.text_view_description;
			}
			final String description = this.description;
			String tag = this.tag;
			final Random random = TimeRecordUtils.random;
			final SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(TimeRecordUtils.formatTitle(description));
			// append the tag as "(#tag)"
			if (!TextUtils.isEmpty(tag) && TextUtils.getTrimmedLength(tag) != 0) {
				builder.append(' ');
				if (!tag.startsWith("#")) {
					tag = "#".concat(tag);
				}
				builder.append("(" + tag + ")");
			}
			param.setTextViewText(descrViewId, builder);
			param.setViewVisibility(descrViewId, VISIBLE);
			if (4 == recordState) {
				param.setViewVisibility(R.id.button_record_start, VISIBLE);
				param.setViewVisibility(R.id.chronometer, GONE);

				param.setViewVisibility(R.id.l_descr_editable, VISIBLE);

				param.setOnClickPendingIntent(R.id.button_record_start, serviceActivityIntent);


				final Intent descrStartIntent = new Intent(context, WidgetDescrAndTagProviderActivity.class);
				descrStartIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// The request code is the widget id because PendingIntents that differ only in
				// extras are treated as the same one; with a shared code, FLAG_UPDATE_CURRENT
				// would overwrite another widget's id.
				param.setOnClickPendingIntent(R.id.l_descr_editable, PendingIntent.getActivity
						(context, appWidgetId, descrStartIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE));
			} else {
				param.setViewVisibility(R.id.button_record_start, GONE);
				param.setViewVisibility(R.id.chronometer, VISIBLE);
				param.setViewVisibility(R.id.l_descr_editable, GONE);

				param.setViewVisibility(R.id.text_view_iteration, VISIBLE);
				// The chronometer counts from baseTime only in states 1 and 3; in state 2 it shows
				// a frozen value.
				param.setChronometer(R.id.text_view_iteration, baseTime, null,
						recordState == 1 || recordState == 3);

				param.setOnClickPendingIntent(R.id.chronometer, serviceActivityIntent);
			}

			// The broadcast PendingIntents use request code 0; those sent to the same receiver stay distinct
			// only through their different actions.
			final Intent pauseIntent = new Intent(context, PauseResumeStopReceiver.class);
			pauseIntent.setAction("pause");

			final Intent resumeIntent = new Intent(context, PauseResumeStopReceiver.class);
			resumeIntent.setAction("resume");
			// Resume carries the current description and tag, so a record resumed or started from
			// the widget keeps them.
			resumeIntent.putExtra("arg-description", this.description);
			resumeIntent.putExtra("arg-tag", this.tag);

			final Intent stopIntent = new Intent(context, PauseResumeStopReceiver.class);
			stopIntent.setAction("stop");

			// Any state other than 1–4 leaves the three buttons as the layout defines them.
			switch (recordState) {
				case 1:
				case 3:
					param.setViewVisibility(R.id.button_resume, GONE);
					param.setViewVisibility(R.id.button_pause, VISIBLE);
					param.setViewVisibility(R.id.button_stop, VISIBLE);

					param.setOnClickPendingIntent(R.id.button_pause, PendingIntent.getBroadcast
							(context, 0, pauseIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE));
					param.setOnClickPendingIntent(R.id.button_stop, PendingIntent.getBroadcast
							(context, 0, stopIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE));
					break;
				case 2:
					param.setViewVisibility(R.id.button_resume, VISIBLE);
					param.setViewVisibility(R.id.button_stop, VISIBLE);
					param.setViewVisibility(R.id.button_pause, GONE);

					param.setOnClickPendingIntent(R.id.button_resume, PendingIntent.getBroadcast
							(context, 0, resumeIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE));
					param.setOnClickPendingIntent(R.id.button_stop, PendingIntent.getBroadcast
							(context, 0, stopIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE));
					break;

				// When idle, the resume button starts a record through the same resume broadcast,
				// and stop is hidden.
				case 4:
					param.setViewVisibility(R.id.button_resume, VISIBLE);
					param.setViewVisibility(R.id.button_stop, GONE);
					param.setViewVisibility(R.id.button_pause, GONE);
					param.setOnClickPendingIntent(R.id.button_resume, PendingIntent.getBroadcast
							(context, 0, resumeIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE));
					break;
			}

			param.setViewVisibility(R.id.l_record_end, VISIBLE);

			// The subclass decides how the built views are pushed for this widget id.
			updateWidgetViews(context, manager, appWidgetId, param);
		}
		// This is called once after the loop, with the queried ids rather than the ones passed in.
		onAfterUpdate(manager, appWidgetIds);
	}

	public void onAfterUpdate(AppWidgetManager manager, int[] widgetIds) {
	}

	public abstract int getWideLayoutId();

	public abstract int getNarrowLayoutId();

	public abstract void updateWidgetViews(Context context, AppWidgetManager manager, int appWidgetId, RemoteViews param);
}
