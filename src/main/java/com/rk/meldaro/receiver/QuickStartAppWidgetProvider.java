/*
 * Maintains quick-start widgets whose settings are stored as rows in the QuickStartWidgetContract
 * provider. onUpdate loads the rows for the requested widget ids and renders each one as a
 * coloured, titled tile that broadcasts resume_from_widget with its description and tag; a tile is
 * marked active when it matches the running record. Ids without a row get a placeholder that opens
 * configuration. onDeleted removes the rows, first saving the last deleted widget's settings to
 * the "widget" preferences. The filter fields are recomputed at the start of each onUpdate and
 * read while rendering.
 */
package com.rk.meldaro.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.rk.meldaro.QuickStartAppWidgetConfigureActivity;
import com.rk.meldaro.R;

import java.util.HashSet;

import app.meldaro.db.QuickStartWidgetContract;

import app.backup2.IconMap;
import app.backup2.Size;
import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;

public class QuickStartAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Set in each onUpdate: true only while the current record is running, which is the first
	 * condition for showing a tile's active marker.
	 */
	public boolean filterByAccount;
	public String filterDescription;
	public String filterTag;
	public Paint iconPaint;

	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		final ContentResolver resolver = context.getContentResolver();

		for (int i = 0; i < appWidgetIds.length; ++i) {
			final int appWidgetId = appWidgetIds[i];

			final String[] selectionArgs = { Integer.toString(appWidgetId) };

			if (i == appWidgetIds.length - 1) {
				// The row is read back only for the last id in the array, so only that widget's
				// settings reach the preferences. Its columns are read by position: 2 description,
				// 3 tag, 4 icon name, 5 title, 6 colour.
				final Cursor cr = resolver.query(QuickStartWidgetContract.CONTENT_URI, null, "widget_id = ?", selectionArgs, null);
				if (null != cr) {
					if (cr.moveToFirst()) {
						String mDescription = cr.getString(2);
						String mTag = cr.getString(3);
						String mIconName = cr.getString(4);
						String mTitle = cr.getString(5);
						int mColor = cr.getInt(6);

						context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit()
								.putString("description", mDescription)
								.putString("tag", mTag)
								.putString("title", mTitle)
								.putString("icon", mIconName)
								.putInt("color", mColor)
								.commit();

					}

					cr.close();
				}
			}

			// The row is deleted for every id, whether or not its settings were saved.
			resolver.delete(QuickStartWidgetContract.CONTENT_URI, "widget_id = ?", selectionArgs);
		}
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Stopwatch stopwatch = TimeRecordRepository.getCurrentRecord(context, false);

		filterByAccount = stopwatch.isRunning();

		if (filterByAccount) {
			filterDescription = stopwatch.name;
			// The tag filter takes the record's description field, which is matched against each
			// row's tag column below.
			filterTag = stopwatch.description;

			if (!TextUtils.isEmpty(filterDescription) && TextUtils.equals(filterDescription, TimeRecordUtils.getUntitledName(context.getResources()))) {
			}

			if (TextUtils.isEmpty(filterTag)) {
			}
		}
		else {
			filterDescription = null;
			filterTag = null;
		}

		iconPaint = new Paint();

		final String[] fields = new String[appWidgetIds.length];
		String selection = "widget_id IN (";
		// Builds one placeholder per id. For example, ids [5, 9] give "widget_id IN (?, ?)" with
		// the arguments {"5", "9"}.
		for (int i = 0; i < appWidgetIds.length; ++i) {
			final int appWidgetId = appWidgetIds[i];
			if (0 != i) selection = selection + ", ";
			selection = selection + "?";
			fields[i] = Integer.toString(appWidgetId);
		}
		selection = selection + ")";

		final ContentResolver resolver = context.getContentResolver();
		final Cursor cr = resolver.query(QuickStartWidgetContract.CONTENT_URI, null, selection, fields, null);

		if (null != cr) {
			final HashSet<Integer> appWidgetIdSet = new HashSet<Integer>();
			while (cr.moveToNext()) {
				String mDescription = cr.getString(2);
				String mTag = cr.getString(3);
				String mIconName = cr.getString(4);
				String mTitle = cr.getString(5);
				int mColor = cr.getInt(6);
				int mBorderSize = cr.getInt(7);

				final int appWidgetId = cr.getInt(1);
				{
					final Intent clickIntent = new Intent(context, PauseResumeStopReceiver.class);
					clickIntent.setAction("resume_from_widget");
					clickIntent.putExtra("arg-description", mDescription);
					clickIntent.putExtra("arg-tag", mTag);
					// Using the widget id as the request code keeps each tile's PendingIntent
					// separate. With FLAG_UPDATE_CURRENT and a shared code, the last tile's extras
					// would overwrite the others'.
					final PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quick_start_app_widget_entry);
					views.setOnClickPendingIntent(R.id.root, clickPendingIntent);
					views.setImageViewBitmap(R.id.image, TimeRecordUtils.createColorBitmap(mColor, mBorderSize, iconPaint));
					views.setTextViewText(R.id.title, mTitle);
					// An empty description or tag in the row acts as a wildcard. Example: the
					// running record has the name "Work" and a null description. A row with
					// description "Work" and an empty tag shows the marker, while a row with tag
					// "x" does not, because null does not equal "x".
					int style = filterByAccount
							&& (TextUtils.isEmpty(mDescription) || TextUtils.equals(filterDescription, mDescription))
							&& (TextUtils.isEmpty(mTag) || TextUtils.equals(filterTag, mTag))
							? View.VISIBLE : View.GONE;
					views.setViewVisibility(R.id.active, style);

					final Size icon = IconMap.getIcon(mIconName);
					if (null != icon) views.setImageViewResource(R.id.icon, icon.width);

					appWidgetManager.updateAppWidget(appWidgetId, views);
					appWidgetIdSet.add(appWidgetId);
				}
			}
			cr.close();

			// Widget ids with no row get a placeholder tile with a fixed colour and the default
			// icon; tapping it opens the configure activity for that id. If the query returned no
			// cursor at all, no widget is rendered.
			if (appWidgetIds.length != appWidgetIdSet.size()) {
				for (final int appWidgetId : appWidgetIds) {
					if (appWidgetIdSet.contains(appWidgetId)) continue;
					{
						final Intent clickIntent = new Intent(context, QuickStartAppWidgetConfigureActivity.class);
						clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						final PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

						final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quick_start_app_widget_entry);
						views.setOnClickPendingIntent(R.id.root, clickPendingIntent);
						views.setImageViewBitmap(R.id.image, TimeRecordUtils.createColorBitmap(-14538696, 200, iconPaint));
						views.setTextViewText(R.id.title, "-----");
						int style = View.GONE;
						views.setViewVisibility(R.id.active, style);
						final Size icon = IconMap.getIcon(IconMap.DEFAULT_ICON);
						if (null != icon) views.setImageViewResource(R.id.icon, icon.width);

						appWidgetManager.updateAppWidget(appWidgetId, views);
					}
				}
			}
		}

	}
}
