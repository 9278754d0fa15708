package android.support.v4.media.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.colorpicker.InfoDialogFragment;
import app.loaders.QueryLoader;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.R;

import java.util.Calendar;

/**
 * The app's preference helpers ("config" and "tm-calendar-config" files) and a few small
 * utilities. As a superclass it is a chart value formatter: format(value) gives the label.
 */
public abstract class AppPreferences {

	public abstract String format(float value);

	/** The app's main preferences, "config". */
	public static SharedPreferences config(final Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** The calendar export preferences, "tm-calendar-config". */
	public static SharedPreferences calendarConfig(final Context context) {
		return context.getSharedPreferences("tm-calendar-config", Context.MODE_PRIVATE);
	}

	/** Stores the id of the record being tracked as "current-id". */
	public static void saveCurrentId(final Context context, final long recordId) {
		config(context).edit().putLong("current-id", recordId).commit();
	}

	/** Spaces between a number and its unit in a plain duration text (ViewConfig.marginStart). */
	public static int unitMarginStart(final Context context) {
		return 1;
	}

	/** Spaces after a unit in a plain duration text (ViewConfig.marginEnd). */
	public static int unitMarginEnd(final Context context) {
		return 1;
	}

	/** Stores the description and tag the idle widgets show ("l-w-descr", "l-w-tag"). */
	public static void saveWidgetDescrAndTag(final Context context, final String description, final String tag) {
		config(context).edit().putString("l-w-descr", description).putString("l-w-tag", tag).commit();
	}

	/** millis moved to the given time of its day, e.g. (t, cal, 0, 0, 0, 0) is that day's start. */
	public static long atTimeOfDay(final long millis, final Calendar calendar, final int hour, final int minute,
			final int second, final int millisecond) {
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		return calendar.getTimeInMillis();
	}

	/** How many suggestions a completion list shows. */
	public static int suggestionCount(final Context context) {
		return 15;
	}

	/** Clears a bundle whose contents cannot be read (e.g. an unknown Parcelable class). */
	public static void clearIfUnreadable(final Bundle bundle) {
		if (null == bundle) {
			return;
		}
		try {
			bundle.containsKey(null);
		} catch (Exception e) {
			bundle.clear();
		}
	}

	/** Loads the newest record with this description; its tag is column 3, its colour column 7. */
	public static QueryLoader newestRecordLoader(final Context context, final CharSequence description) {
		return new QueryLoader(context, TimeRecordContract.CONTENT_URI, "s_descr = ?",
				new String[] { String.valueOf(description) }, "s_date DESC LIMIT 1");
	}

	/** Shows the one-time hint about the search syntax. */
	public static void showSearchHint(final Context context, final FragmentManager fragmentManager) {
		final Bundle args = new Bundle();
		args.putString("arg-title", context.getString(R.string.smart_search_title));
		args.putCharSequence("arg-info", context.getText(R.string.smart_search_info));
		final InfoDialogFragment dialog = new InfoDialogFragment();
		dialog.setArguments(args);
		dialog.show(fragmentManager, "smart-search-dialog");
	}
}
