/*
 * Builds the settings screen over the "config" shared preferences file. onCreate restores or reads
 * whether "is-ga-enabled" was on and resets the warning counter. It then stores a default
 * notification sound if none is set, inflates the preference XML, fills the start-day list, and
 * attaches listeners to the switches and the calendar config entry. The listeners read
 * wasGaEnabled and update warningShownCount, and wasGaEnabled survives recreation through the
 * saved state bundle.
 */
package app.stats.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.rk.meldaro.R;

import java.util.Calendar;

public final class SettingsFragment extends PreferenceFragment {

    /**
     * Entry values are the Calendar day constants as strings, Sunday to Saturday; for example,
     * Monday is stored as "2". Index i here pairs with index i of dayNames.
     */
    public static final CharSequence[] dayValues = new CharSequence[]{
            Integer.toString(Calendar.SUNDAY),
            Integer.toString(Calendar.MONDAY),
            Integer.toString(Calendar.TUESDAY),
            Integer.toString(Calendar.WEDNESDAY),
            Integer.toString(Calendar.THURSDAY),
            Integer.toString(Calendar.FRIDAY),
            Integer.toString(Calendar.SATURDAY),
    };

    /**
     * Long day names from DateUtils, built once when the class loads.
     */
    public static final CharSequence[] dayNames = new CharSequence[]{
            DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_LONG),
            DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_LONG),
            DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_LONG),
            DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_LONG),
            DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_LONG),
            DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_LONG),
            DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_LONG),
    };

    /**
     * Reset to 0 on every onCreate and never saved, so a recreated fragment shows the warning
     * again.
     */
    public int warningShownCount;
    public boolean wasGaEnabled;

    public SettingsFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved state takes precedence over the stored preference, so recreation keeps the
            // value captured at first creation.
            wasGaEnabled = savedInstanceState.getBoolean("state-prefs-was-ga-enabled");
        } else {
            // Defaults to true when the key was never written.
            wasGaEnabled = android.support.v4.media.session.AppPreferences.config(getActivity()).getBoolean("is-ga-enabled", true);
        }
        warningShownCount = 0;

        PreferenceManager preferenceManager = getPreferenceManager();
        // Mode 0 is Context.MODE_PRIVATE. These two calls must come before
        // addPreferencesFromResource so that the inflated preferences read and write the "config"
        // file.
        preferenceManager.setSharedPreferencesMode(0);
        preferenceManager.setSharedPreferencesName("config");

        String notificationSound = android.support.v4.media.session.AppPreferences.config(getActivity()).getString("notification-sound", null);
        Uri uri = notificationSound != null ? Uri.parse(notificationSound) : null;
        // Storing a default keeps later reads of "notification-sound" non-null. commit writes it
        // synchronously, before the preferences are inflated.
        if (uri == null) {
            Activity activity = getActivity();
            String defaultRingtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            android.support.v4.media.session.AppPreferences.config(activity).edit().putString("notification-sound", defaultRingtoneUri).commit();
        }

        addPreferencesFromResource(R.xml.tm_settings);

        // The cast assumes the XML defines "qg-start-day" as a ListPreference.
        ListPreference qgStartDayPreference = (ListPreference) findPreference("qg-start-day");
        qgStartDayPreference.setEntries(dayNames);
        qgStartDayPreference.setEntryValues(dayValues);

        findPreference("is-ga-enabled").setOnPreferenceChangeListener(new CalendarPreferenceChangeListener(this, 0));

        Preference gcalendarUpdateEnabledPreference = findPreference("gcalendar-update-enabled");
        // These two entries may be absent from the XML, so their listeners are attached only when
        // found.
        if (gcalendarUpdateEnabledPreference != null) {
            gcalendarUpdateEnabledPreference.setOnPreferenceChangeListener(new CalendarPreferenceChangeListener(this, 1));
        }

        Preference gcalendarUpdateConfigPreference = findPreference("gcalendar-update-config");
        if (gcalendarUpdateConfigPreference != null) {
            gcalendarUpdateConfigPreference.setOnPreferenceClickListener(new CalendarConfigClickListener(this));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putBoolean("state-prefs-was-ga-enabled", wasGaEnabled);
    }

    public SettingsFragment(int i) {
    }
}
