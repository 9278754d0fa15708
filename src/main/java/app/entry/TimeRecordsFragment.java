/*
 * Shows the start times of up to five records from the notification content URI, loaded through
 * loader 0. The rows live in a ViewStub that is inflated on the first non-empty result, and later
 * results rebind the same five rows. When the arguments set "is-editable", an edit layout is used
 * and each visible row's edit button carries that row's id. Clicking the button deletes the entry
 * and refreshes the widgets. The fragment holds the latest cursor and closes the previous one on
 * each new result and on reset.
 */
package app.entry;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import com.rk.meldaro.R;
import androidx.loader.content.Loader;
import java.util.ArrayList;
import app.loaders.QueryLoader;
import app.meldaro.db.NotificationContract;
import app.billing2.WidgetUpdater;

public class TimeRecordsFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * rowViews, timeTexts and editButtons are index-aligned: entry i belongs to the i-th cursor
     * row shown.
     */
    public ArrayList timeTexts;
    public Cursor cursor;
    public View contentView;
    /**
     * Number of row slots the layout provides; cursor rows beyond it are not shown.
     */
    private final static int maxCount = 5;
    /**
     * Set to null once inflated, which marks the content as built so it is inflated only once.
     */
    public ViewStub stub;
    public View firstRow;
    public TextView firstTime;
    public View secondRow;
    public TextView secondTime;
    public View thirdRow;
    public TextView thirdTime;
    public View fourthRow;
    public TextView fourthTime;
    public View fifthRow;
    public TextView fifthTime;
    public View firstEdit;
    public View secondEdit;
    public View thirdEdit;
    public View fourthEdit;
    public View fifthEdit;
    public ArrayList editButtons;
    public ArrayList rowViews;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The same "is-editable" flag is read again in onLoadFinished, where edit buttons are
        // looked up only when it is set.
        int layoutId = (args != null && args.getBoolean("is-editable", false)) ? R.layout.latest_records_edit : R.layout.latest_records;

        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        stub = (ViewStub) view.findViewById(R.id.time_records);
        // initLoader reuses an existing loader with id 0, so a recreated view gets the last result
        // instead of a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new QueryLoader(getActivity(),
                NotificationContract.CONTENT_URI,
                null, null, null,
                NotificationContract.CONTENT_URI);
    }

    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();

        // Only edit buttons carry a Long tag, the row's column 0 value, so clicks on other views
        // do nothing; negative ids are skipped.
        if (tag instanceof Long) {
            Context context = v.getContext();

            long timeRecordId = ((Long) tag).longValue();
            if (0 <= timeRecordId) {
                context.getContentResolver().delete(ContentUris.withAppendedId(NotificationContract.CONTENT_URI, timeRecordId), null, null);
                WidgetUpdater.refresh(context);
            }
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor data_ = (Cursor) data;
        // Closes the previous cursor, but not when the loader delivers the same object again,
        // because that cursor is still in use.
        if (cursor != null && cursor != data_)
            cursor.close();

        cursor = data_;
        Bundle args = getArguments();
        boolean editMode = args != null ? args.getBoolean("is-editable", false) : false;
        // Inflation waits for a non-empty result; an empty first result leaves the stub in place
        // and shows nothing.
        if (stub != null && data_.getCount() > 0) {
            contentView = stub.inflate();
            stub = null;

            rowViews = new ArrayList(maxCount);
            timeTexts = new ArrayList(maxCount);

            firstRow = contentView.findViewById(R.id.first_record);
            firstTime = (TextView) contentView.findViewById(R.id.first_time);
            secondRow = contentView.findViewById(R.id.second_record);
            secondTime = (TextView) contentView.findViewById(R.id.second_time);
            thirdRow = contentView.findViewById(R.id.third_record);
            thirdTime = (TextView) contentView.findViewById(R.id.third_time);
            fourthRow = contentView.findViewById(R.id.fourth_record);
            fourthTime = (TextView) contentView.findViewById(R.id.fourth_time);
            fifthRow = contentView.findViewById(R.id.fifth_record);
            fifthTime = (TextView) contentView.findViewById(R.id.fifth_time);

            rowViews.add(firstRow);
            rowViews.add(secondRow);
            rowViews.add(thirdRow);
            rowViews.add(fourthRow);
            rowViews.add(fifthRow);

            timeTexts.add(firstTime);
            timeTexts.add(secondTime);
            timeTexts.add(thirdTime);
            timeTexts.add(fourthTime);
            timeTexts.add(fifthTime);

            // Edit buttons are looked up only in edit mode, so editButtons stays null otherwise
            // and is read only under the same flag.
            if (editMode) {
                firstEdit = contentView.findViewById(R.id.first_edit);
                secondEdit = contentView.findViewById(R.id.second_edit);
                thirdEdit = contentView.findViewById(R.id.third_edit);
                fourthEdit = contentView.findViewById(R.id.fourth_edit);
                fifthEdit = contentView.findViewById(R.id.fifth_edit);

                editButtons = new ArrayList(maxCount);
                editButtons.add(firstEdit);
                editButtons.add(secondEdit);
                editButtons.add(thirdEdit);
                editButtons.add(fourthEdit);
                editButtons.add(fifthEdit);
            }
        }

        if (contentView != null) {
            int i = 0;
            View rowView;
            View editButton;
            TextView timeText;

            // Walks the whole cursor but shows only the first rows
            data_.moveToPosition(-1);
            // The cursor is rewound first because a redelivered cursor may already be positioned
            // past its end.
            while (data_.moveToNext()) {
                if (i < maxCount) {
                    rowView = (View) rowViews.get(i);
                    rowView.setVisibility(View.VISIBLE);
                    // The shown time is the sum of columns 2 and 3, taken as milliseconds, which
                    // formatDateTime expects.
                    long startTime = data_.getLong(2) + data_.getLong(3);
                    if (editMode) {
                        editButton = (View) editButtons.get(i);
                        editButton.setVisibility(View.VISIBLE);
                        // The tag is the row's column 0 value, which onClick reads back to delete
                        // that entry.
                        editButton.setTag(Long.valueOf(data_.getLong(0)));
                        editButton.setOnClickListener(this);
                    }
                    timeText = (TextView) timeTexts.get(i);
                    // Flag 1 is DateUtils.FORMAT_SHOW_TIME.
                    timeText.setText(DateUtils.formatDateTime(timeText.getContext(), startTime, 1));
                    i++;
                }
            }

            View recordsContainer = this.contentView;
            // i counts the rows shown; the container is hidden when the cursor had none.
            if (i > 0) {
                recordsContainer.setVisibility(View.VISIBLE);
            } else {
                recordsContainer.setVisibility(View.GONE);
            }

            // Hides the unused slots. For example, 2 cursor rows leave slots 2 to 4 hidden, while
            // with 7 rows i is 5 and none are hidden.
            for (; i < maxCount; i++) {
                rowView = (View) this.rowViews.get(i);
                rowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Closes the held cursor when the loader is reset, since its data is no longer valid.
        if (cursor != null) {
            cursor.close();
        }
    }
}
