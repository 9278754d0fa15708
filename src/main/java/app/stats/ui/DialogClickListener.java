/*
 * Handles dialog button clicks, choosing the action by kind and casting target to match. Kind 0
 * opens the store page of the extensions package, kind 1 opens this app's system details settings,
 * and kind 2 opens the store page of the calendar app. Any other kind records the chosen list row
 * on a list preference. Every branch then dismisses the dialog.
 */
package app.stats.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rk.meldaro.PreferencesNewActivity;
import com.rk.meldaro.util.BottomTopPaddedListPreferences;

import app.entry.EventDetailFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickListener(int k0, Object t0) {
        kind = k0;
        target = t0;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: {
                PreferenceChangeHandler target1 = (PreferenceChangeHandler) target;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.rk.meldaro.extensions"));
                // The intent starts through the handler's Preferences activity, because the
                // handler itself is not a Context.
                target1.preferences.startActivity(intent);
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                PreferencesNewActivity target1 = (PreferencesNewActivity) target;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The "package" scheme with this app's own package name makes the settings screen
                // open on this app.
                intent.setData(Uri.fromParts("package", target1.getPackageName(), null));
                target1.startActivity(intent);
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                EventDetailFragment target1 = (EventDetailFragment) target;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.google.android.calendar"));
                target1.startActivity(intent);
                dialogInterface.dismiss();
                return;
            }
            default: {
                BottomTopPaddedListPreferences target1 = (BottomTopPaddedListPreferences) target;
                // i is the tapped row index. Passing -1, the value of
                // DialogInterface.BUTTON_POSITIVE, reports the tap as a positive-button press
                // after the index is stored.
                target1.selectedIndex = i;
                target1.onClick(dialogInterface, -1);
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
