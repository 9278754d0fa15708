/*
 * Asks the user to rate the app and records the answer in the config preferences under "is-needed"
 * and "launch-date". All three buttons go to onClick, which switches on the button constant.
 * Cancelling goes to onCancel, which records the same values as the negative button. Positive and
 * neutral set "is-needed" to false; negative and cancel set it to true and reset "launch-date" to
 * the current time.
 */
package app.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

public class RateDialog extends BaseDialog implements DialogInterface.OnClickListener {

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), 2131952360);
        builder.setTitle(2131886250);
        builder.setMessage(2131886249);
        builder.setPositiveButton(2131886246, this);
        builder.setNegativeButton(2131886248, this);
        // neutral button, dialog stays cancelable
        builder.setNeutralButton(2131886247, this);
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        final FragmentActivity activity = this.getActivity();
        // getActivity returns null once the fragment is detached, and in that case the writes are
        // skipped.
        if(activity != null) {
            AppPreferences.config(activity).edit().putBoolean("is-needed", true).commit();
            // Example: cancelling at time T stores "launch-date" = T in milliseconds since the
            // epoch. This takes a separate commit from the "is-needed" flag above.
            final long now = System.currentTimeMillis();
            AppPreferences.config(activity).edit().putLong("launch-date", now).commit();
            this.getActivity();
        }
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Each branch does nothing when the fragment has no activity.
        final Context activity = this.getActivity();
        if(which == -3) {
            // neutral: never ask again
            if(activity != null) {
                AppPreferences.config(activity).edit().putBoolean("is-needed", false).commit();
                this.getActivity();
            }
        }
        else if(which == -2) {
            // negative: ask again later
            if(activity != null) {
                AppPreferences.config(activity).edit().putBoolean("is-needed", true).commit();
                final long now = System.currentTimeMillis();
                AppPreferences.config(activity).edit().putLong("launch-date", now).commit();
                this.getActivity();
            }
        }
        else if(which == -1 && activity != null) {
            // positive: open the store page
            this.getActivity();
            String packageName = activity.getPackageName();
            try {
                Intent goToMarket = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                goToMarket.addFlags(1074266112);
                this.startActivity(goToMarket);
            }
            catch(Exception e) {
                // An exception from this fallback is not caught, so in that case "is-needed" below
                // is not written.
                Intent goToMarket = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                goToMarket.addFlags(1074266112);
                this.startActivity(goToMarket);
            }
            // Written after either intent has been started.
            AppPreferences.config(activity).edit().putBoolean("is-needed", false).commit();
        }
    }
}
