/*
 * Listens for changes to two switches on the Preferences activity, chosen by kind. Kind 0 guards
 * turning a switch off with a one-time warning, tracked by the activity's state counter. Any other
 * kind guards turning a switch on: it checks that the extensions package is installed. If the
 * package is absent, it refuses the change and offers a dialog whose Yes button opens the store
 * page through DialogClickListener kind 0. Returning false from onPreferenceChange leaves the
 * stored value unchanged.
 */
package app.stats.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;

import com.rk.meldaro.Preferences;
import com.rk.meldaro.R;

import java.util.Random;

import app.backup2.TimeRecordUtils;

public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

    public final int kind;
    public final Preferences preferences;

    public PreferenceChangeHandler(Preferences activity, int k0) {
        kind = k0;
        preferences = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        // Starts as accepted; each branch sets false only where it refuses the change.
        boolean result = true;
        Preferences preferences0 = preferences;
        int kind0 = kind;
        // A non-Boolean new value throws a ClassCastException here, before either branch runs.
        Boolean value = (Boolean) o;
        switch (kind0) {
            case 0: {
                // The first attempt to switch off only shows a warning. It returns false, which
                // keeps the old value. Bumping state lets the next attempt through.
                if (!value && preferences0.state == 0) {
                    androidx.appcompat.app.AlertDialog.Builder builder =
                            new androidx.appcompat.app.AlertDialog.Builder(preferences0, R.style.Theme_AppCompat_Dialog_Alert);
                    builder.setTitle(R.string.warn_dont_use_ga_title);
                    builder.setMessage(R.string.warn_dont_use_ga_msg);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.create().show();

                    ++preferences0.state;
                    result = false;
                } else if (!value) {
                    boolean gaEnabled = preferences0.isGaEnabled;
                }
                return result;
            }
            default: {
                // Switching off is always accepted. Switching on is rejected, with an offer to
                // open the store page, while com.rk.meldaro.extensions is not installed.
                if (value) {
                    Context context = preferences0.getApplicationContext();
                    Random random = TimeRecordUtils.random;
                    try {
                        // This call is only a presence check: it throws NameNotFoundException when
                        // the package is absent, and a normal return leaves result true.
                        context.getPackageManager().getApplicationInfo("com.rk.meldaro.extensions", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        androidx.appcompat.app.AlertDialog.Builder builder =
                                new androidx.appcompat.app.AlertDialog.Builder(preferences0, R.style.Theme_AppCompat_Dialog_Alert);
                        builder.setTitle(R.string.google_calendar_extensions_missing_title);
                        builder.setMessage(R.string.google_calendar_extensions_missing_msg);

                        // Passing this lets the click listener reach preferences to start the
                        // store intent.
                        builder.setPositiveButton(R.string.yes, new DialogClickListener(0, this));
                        // No only dismisses the dialog; the switch stays off because result is
                        // already false.
                        builder.setNegativeButton(android.R.string.no, null);
                        builder.create().show();
                        result = false;
                    }
                }
                return result;
            }
        }
    }
}
