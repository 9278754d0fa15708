/*
 * Handles a tap on the calendar-config preference. It opens the calendar configuration screen only
 * when calendar read and write permissions are both granted; otherwise it requests just the
 * missing ones with request code 1001.
 */
package app.stats.ui;

import android.content.Intent;
import android.preference.Preference;

import com.rk.meldaro.CalendarConfigActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class CalendarConfigClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment fragment;

    public CalendarConfigClickListener(SettingsFragment o2) {
        fragment = o2;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment fragment = this.fragment;
        String[] permissions = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
        List<String> needed = new ArrayList<>();
        // The bound of 2 matches the two entries above, and any result other than 0 (granted)
        // counts as missing. For example, read granted and write denied leaves only WRITE_CALENDAR
        // in needed.
        for (int i = 0; i < 2; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != 0) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            fragment.startActivity(new Intent(fragment.getActivity(), CalendarConfigActivity.class));
        } else {
            ActivityCompat.requestPermissions(fragment.getActivity(), needed.toArray(new String[0]), 1001);
        }
        // Returning true marks the click as handled in both branches.
        return true;
    }
}
