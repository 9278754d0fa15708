/*
 * Shows the app's about text, filled with the installed version name, in a preference dialog
 * without a negative button, and makes the links in that text tappable once the dialog is shown.
 */
package com.rk.meldaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rk.meldaro.R;

import app.backup2.TimeRecordUtils;

public class AboutDialogPreference extends DialogPreference {

    // Makes the links of every text view below the given view clickable.
    public static void enableLinks(View view) {

        // Null is ignored, and view groups are walked recursively so text views at any depth are
        // reached; views that are neither are left alone.
        if (view != null) {

            if (view instanceof ViewGroup) {

                final ViewGroup group = (ViewGroup) view;
                final int childCount = group.getChildCount();

                for (int i = 0; i < childCount; i++) {

                    enableLinks(group.getChildAt(i));
                }
            } else if (view instanceof TextView) {

                ((TextView)view).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView)view).setLinksClickable(true);
            }
        }
    }

    public AboutDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The about_message string is used as a format pattern that receives the version name, and
        // the result is parsed as HTML so it can carry links.
        final String msg = String.format(context.getString(R.string.about_message), TimeRecordUtils.getAppVersion(context).versionName);
        setDialogMessage(Html.fromHtml(msg));

        setNegativeButtonText(null);
    }

    @Override
    public final void showDialog(Bundle state) {
        super.showDialog(state);

        // The dialog and its message view exist only after super.showDialog has built them, so
        // links are enabled afterwards.
        final Dialog dialog = getDialog();
        final View message = dialog.findViewById(android.R.id.message);
        enableLinks(message);
    }
}
