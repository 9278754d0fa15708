/*
 * Reacts to two settings switches, picked by kind: SettingsFragment wires 0 to "is-ga-enabled" and
 * 1 to "gcalendar-update-enabled". Kind 0 warns and refuses the first attempt to turn its switch
 * off after each fragment creation. Kind 1 shows a reminder dialog whenever its switch is turned
 * on and always accepts the change. The fragment's warningShownCount is the state shared with
 * SettingsFragment.
 */
package app.stats.ui;

import android.preference.Preference;

import com.rk.meldaro.R;

public final class CalendarPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    public final int kind;
    public final SettingsFragment fragment;

    public CalendarPreferenceChangeListener(SettingsFragment o2, int k0) {
        kind = k0;
        fragment = o2;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        int kind0 = kind;
        // Both kinds treat the new value as a Boolean, so any other type throws a
        // ClassCastException here.
        Boolean bool = (Boolean) o;
        switch (kind0) {
            case 0: {
                boolean result = true;
                SettingsFragment o2 = fragment;
                if (!bool && o2.warningShownCount == 0) {
                    androidx.appcompat.app.AlertDialog.Builder builder =
                            new androidx.appcompat.app.AlertDialog.Builder(o2.getActivity(), R.style.Theme_AppCompat_Dialog_Alert);
                    builder.setTitle(R.string.warn_dont_use_ga_title);
                    builder.setMessage(R.string.warn_dont_use_ga_msg);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.create().show();
                    // After this increment, the next attempt to turn the switch off skips the
                    // warning and returns true, so the warning appears once per fragment creation.
                    ++o2.warningShownCount;
                    // Returning false keeps the switch on for this attempt.
                    result = false;
                } else if (!bool && o2.wasGaEnabled) {
                    o2.getActivity();
                }
                return result;
            }
            default: {
                if (bool) {
                    SettingsFragment o2 = fragment;
                    if (o2.wasGaEnabled) {
                        o2.getActivity();
                    }
                    androidx.appcompat.app.AlertDialog.Builder builder =
                            new androidx.appcompat.app.AlertDialog.Builder(o2.getActivity(), R.style.Theme_AppCompat_Dialog_Alert);
                    builder.setTitle(2131886281);
                    builder.setMessage(
                            "Please make sure you configured Google Calendar updates and gave CALENDAR permissions.");
                    // The OK button only dismisses the dialog.
                    builder.setPositiveButton(android.R.string.ok, new DismissClickListener(1));
                    builder.create().show();
                }
                // Every kind other than 0 accepts the change in both directions; the dialog is
                // only informational.
                return true;
            }
        }
    }
}
