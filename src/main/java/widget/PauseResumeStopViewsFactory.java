package widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.rk.meldaro.R;

import app.backup2.TimeRecordUtils;
import app.meldaro.db.TimeRecordContract;

/**
 * Rows of the collection widget: the description and tag pairs, most recent first. A tap fills
 * the widget's "resume_force" template with the row's arg-description and arg-tag.
 */
public final class PauseResumeStopViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	public Context context;
	public Cursor cursor;

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
		if (cursor != null) {
			cursor.close();
		}
		// Called on behalf of the widget host; the provider is not exported, so it is queried
		// with this app's identity.
		final long identity = Binder.clearCallingIdentity();
		try {
			cursor = context.getContentResolver().query(TimeRecordContract.WIDGET_URI,
					new String[] {"s_descr", "tag", "s_date", "e_date"}, null, null, null);
		} finally {
			Binder.restoreCallingIdentity(identity);
		}
	}

	@Override
	public void onDestroy() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public RemoteViews getViewAt(final int position) {
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.pause_resume_stop_widget_collection_item);
		if (cursor != null && cursor.moveToPosition(position)) {
			final String description = cursor.getString(0);
			final String tag = cursor.getString(1);
			views.setTextViewText(R.id.text_view_description, TimeRecordUtils.joinWithTag(description, tag));

			final Intent fillInIntent = new Intent();
			fillInIntent.putExtra("arg-description", description);
			fillInIntent.putExtra("arg-tag", tag);
			views.setOnClickFillInIntent(R.id.text_view_description, fillInIntent);
		}
		return views;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
