/*
 * Shows one time record, whose id comes from the fragment argument "_id_", and offers actions on
 * it. onViewCreated hides the content, adds an EntryInfoFragment child for the same id and starts
 * loader 0. onLoadFinished fills the views and stores the title, tag name, tag color and start and
 * end times in fields. onClick reads those fields to share the record, open the calculator or
 * review screen, insert a calendar event or edit the tag. A click that comes before the load
 * finishes sees null strings and zero times.
 */
package app.entry;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup2.TimeRecordUtils;
import app.loader.ContextLoader;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import app.loaders.QueryLoader;
import app.stats.ui.DialogClickListener;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.R;
import com.rk.meldaro.TimeCalculatorActivity;
import com.rk.meldaro.TimeReviewActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

	public static final int LOADER_ID = 0;
	public TextView durationView;
	public TextView startDateView;
	public TextView endDateView;
	public TextView tagsView;
	public long startTime;
	public long endTime;
	public TextView titleView;
	public View recordButton;
	public View reviewButton;
	public View contentView;
	public View calendarButton;
	public String title;
	public String tagName;
	public View calculateButton;
	/**
	 * Passed on as SearchCriteria.categoryId when the calculator or review screen is opened.
	 */
	public int tagColor;

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View root = inflater.inflate(R.layout.event_detail, container,
				false);
		return root;
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {

		contentView = view;

		titleView = (TextView) view.findViewById(R.id.title);
		tagsView = (TextView) view.findViewById(R.id.tags);
		tagsView.setOnClickListener(this);

		durationView = (TextView) view.findViewById(R.id.duration);
		endDateView = (TextView) view.findViewById(R.id.end_date);
		startDateView = (TextView) view.findViewById(R.id.start_date);

		recordButton = view.findViewById(R.id.action_view_cal_rec);
		recordButton.setOnClickListener(this);
		reviewButton = view.findViewById(R.id.action_view_cal_review);
		reviewButton.setOnClickListener(this);
		calculateButton = view.findViewById(R.id.action_view_calculate);
		calculateButton.setOnClickListener(this);
		calendarButton = view.findViewById(R.id.action_view_cal);
		// The layout may not contain a calendar button, so it is only wired when found.
		if (null != calendarButton) {
			calendarButton.setOnClickListener(this);
		}
		// no data set
		contentView.setVisibility(View.INVISIBLE);
		// add fragment to show
		final FragmentManager manager = getChildFragmentManager();
		// The child receives the same record id, under its own key "arg-d".
		final long id = getRecordId();
		final Bundle args = new Bundle(2);
		args.putLong("arg-d", id);
		final Fragment child = new EntryInfoFragment();
		child.setArguments(args);
		final FragmentTransaction transaction = manager.beginTransaction();
		// The child fragment manager restores the child when the view is recreated, so the tag
		// check keeps a second copy from being added.
		if (null == manager.findFragmentByTag("fr-t-mm")) {
			transaction.add(R.id.content_view, child, "fr-t-mm");
			transaction.commitAllowingStateLoss();
		}
		// initLoader reuses an existing loader 0 if one exists, so a recreated view gets the
		// current cursor without a new query.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	public final long getRecordId() {
		// Returns -1 when the argument is missing. The fragment must have been given an arguments
		// Bundle, or this call fails.
		final long id = getArguments().getLong("_id_", -1L);
		return id;
	}

	@Override
	public final ContextLoader onCreateLoader(final int loaderId, final Bundle args) {
		final long id = getRecordId();
		// Builds a URI for the single record, e.g. id 42 gives CONTENT_URI with "/42" appended.
		Uri recordUri = ContentUris.withAppendedId(
	     		TimeRecordContract.CONTENT_URI,
		        id);
		final ContextLoader loader = new QueryLoader(
				getActivity(),
				recordUri,
				null,
				null,
	    		null,
				TimeRecordContract.CONTENT_URI,
				TagContract.CONTENT_URI);
		return loader;
	}

	@Override
	public final void onLoaderReset(final Loader<Object> loader) {
	}

	@Override
	public final void onLoadFinished(final Loader<Object> loader, final Object result) {
		final Cursor data = (Cursor) result;

		final FragmentActivity context = getActivity();
		// An empty cursor means no record has this id. The loader is dropped, observers of the
		// record table are notified, and the host activity is closed.
		if (false == data.moveToFirst()) {
			Log.e("X", "There is not record with id: " + getRecordId());

			getLoaderManager().destroyLoader(LOADER_ID);

			context.getContentResolver().notifyChange(TimeRecordContract.CONTENT_URI, null);
			context.finish();
			return;
		}

		// The projection is null, so these fixed column indexes depend on the provider's column
		// order: 1 title, 3 tag name, 4 start, 5 end, 6 duration, 7 tag color.
		title = data.getString(1);
	    tagName = data.getString(3);
		tagColor = data.getInt(7);
		// Content stays invisible until a row has actually been bound.
		contentView.setVisibility(View.VISIBLE);
		titleView.setText(TimeRecordUtils.quoteNote(title));
		TimeRecordUtils.setTagLabel(tagName, tagColor, tagsView);

		final long duration = data.getLong(6);
		final SpannableStringBuilder b = new SpannableStringBuilder();
		TimeRecordUtils.appendDuration(duration, b, TimeRecordUtils.baseSpanStyle);
		durationView.setText(b);

		final DateFormat dateFormat = TimeRecordUtils.getTimeFormat(context);

		startTime = data.getLong(4);
		startDateView.setText(dateFormat.format(new Date(startTime)));

		endTime = data.getLong(5);
		endDateView.setText(dateFormat.format(new Date(endTime)));
	}

	@Override
	public final void onClick(final View view) {

		final FragmentActivity context = getActivity();
		// Buttons are told apart by identity against the views saved in onViewCreated.
		if (view == recordButton) {
			TimeRecordUtils.shareRecord(getRecordId(), 0L, false, context);
		} else if (view == calculateButton ||
				view == reviewButton) {
			Intent intent = new Intent();
			if (view == calculateButton) {
				intent.setClass(context, TimeCalculatorActivity.class);
			} else {
				intent.setClass(context, TimeReviewActivity.class);
			}
			// Prefills the search with the loaded title, tag and tag color, so the target screen
			// opens filtered to this record's kind.
			final SearchCriteria crit = new SearchCriteria();
			crit.keyword = title;
			crit.tag = tagName;
			crit.categoryId = tagColor;
			intent.putExtra("input-param", crit);
			startActivity(intent);
			return;
		} else if (null != calendarButton &&
		   view == calendarButton) {
			final long record_id = getRecordId();
			// The tag list is loaded on the calling thread each time the button is pressed.
			final ArrayList<String> tags = TimeRecordUtils.loadTagList(record_id, false, context);

			final Intent intent = new Intent(Intent.ACTION_INSERT)
					.setData(CalendarContract.Events.CONTENT_URI)
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
			// event title: the note followed by the tag as "(#tag)"
			final StringBuilder titleBuilder = new StringBuilder();
			titleBuilder.append(title);
			// Example: title "Work" and tag "dev" give "Work (#dev)", and tag "#dev" gives the
			// same title. An empty or blank tag adds nothing, leaving just "Work".
			if (!TextUtils.isEmpty(tagName) && TextUtils.getTrimmedLength(tagName) != 0) {
				titleBuilder.append(' ');
				titleBuilder.append("(" + (!tagName.startsWith("#") ? "#".concat(tagName) : tagName) + ")");
			}
			intent.putExtra(CalendarContract.Events.TITLE, titleBuilder.toString());
			final int size = tags.size();
			// The description lists all tags joined by the separator and is left out when there
			// are none.
			if (size > 0) {
				final StringBuilder descriptionBuilder = new StringBuilder();
				for (int i = 0; i < size; i++) {
					if (i != 0) {
						descriptionBuilder.append(TimeRecordUtils.DESCRIPTION_SEPARATOR);
					}
					descriptionBuilder.append(tags.get(i));
				}
				intent.putExtra(CalendarContract.Events.DESCRIPTION, descriptionBuilder.toString());
			}
			if (null != intent) {
				try {
					startActivity(intent);
				} catch (final Exception e) {
					final androidx.appcompat.app.AlertDialog.Builder builder =
							new androidx.appcompat.app.AlertDialog.Builder(context);
					builder.setTitle(R.string.error);
					builder.setMessage(R.string.error_add_to_calendar);

					builder.setPositiveButton(R.string.text_yes, new DialogClickListener(2, this));

					builder.setNegativeButton(android.R.string.no, null);
					builder.create().show();
				}
			}
			return;
		} else if (view == tagsView) {
			// Support tag view
			final FragmentActivity activity = getActivity();
			// Tapping the tag label opens the tag editor for the loaded tag name.
			TimeRecordUtils.openTagForEdit(activity, tagName);
			return;
		}
	}
}
