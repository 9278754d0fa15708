/*
 * Loads the device's calendars off the main thread and fills the activity's spinner with them.
 * doInBackground queries the calendar provider, turns each row into a CalendarItem and records the
 * position of the calendar whose id matches the saved "pref-cal-id". onPostExecute runs on the
 * main thread and reads that position from the shared selectedIndex field. A null or empty result
 * hides the content and shows the error view.
 */
package app.stats.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ArrayAdapter;

import com.rk.meldaro.CalendarConfigActivity;

import java.util.ArrayList;
import java.util.List;

public final class CalendarLoadTask extends AsyncTask<Void, Void, List<CalendarItem>> {

    public final CalendarConfigActivity activity;
    /**
     * Written in doInBackground and read in onPostExecute. It stays -1 when no row matches the
     * saved id or when no id is saved.
     */
    public int selectedIndex = -1;

    public CalendarLoadTask(CalendarConfigActivity a) {
        activity = a;
    }

    @Override
    public final List<CalendarItem> doInBackground(Void[] os) {
        CalendarConfigActivity activity0 = activity;
        Cursor c = activity0.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CalendarConfigActivity.CALENDAR_PROJECTION,
                null, null, null);
        List<CalendarItem> result = new ArrayList<>();
        // A null cursor yields an empty list, which onPostExecute treats as the error case.
        if (c == null) {
            return result;
        }
        long selectedCalendarId = android.support.v4.media.session.AppPreferences.calendarConfig(activity0).getLong("pref-cal-id", -1L);
        while (c.moveToNext()) {
            CalendarItem item = new CalendarItem();
            // These indexes refer to the columns of CALENDAR_PROJECTION, so this mapping must
            // change if that projection's order does.
            item.id = c.getLong(0);
            item.displayName = c.getString(2);
            item.accountName = c.getString(1);
            item.ownerAccount = c.getString(3);

            if (selectedCalendarId == item.id) {
                // The size before add is this item's position; for example, a match on the third
                // row gives 2.
                selectedIndex = result.size();
            }
            result.add(item);
        }
        c.close();
        return result;
    }

    @Override
    public final void onPostExecute(List<CalendarItem> o) {
        List<CalendarItem> calendarItems = o;
        CalendarConfigActivity activity0 = activity;
        if (calendarItems == null || calendarItems.isEmpty()) {
            activity0.contentView.setVisibility(View.GONE);
            activity0.errorView.setVisibility(View.VISIBLE);
            return;
        }

        ArrayAdapter<CalendarItem> arrayAdapter = new ArrayAdapter<>(activity0, android.R.layout.simple_spinner_item, calendarItems);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity0.calendarSpinner.setAdapter(arrayAdapter);
        int i = selectedIndex;
        // With no match the spinner keeps its default first entry.
        if (-1 != i) {
            activity0.calendarSpinner.setSelection(i);
        }

        activity0.contentView.setVisibility(View.GONE);
        activity0.accountHintView.setVisibility(View.VISIBLE);
    }
}
